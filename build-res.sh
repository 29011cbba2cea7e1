#!/bin/bash
# Android's resource step for Maven (pom.xml runs it before the compile): unpacks the AARs that
# dependency:copy-dependencies put in target/aar, links the app's and the libraries' res/ with
# Debian's aapt into target/res.apk, compiles the R of every package and tells Robolectric where
# the resources and the manifest are.
set -euo pipefail
t=target
rm -rf $t/aarx $t/gen
mkdir -p $t/aarx $t/gen $t/classes/com/android/tools
pkgs=()
res=()
# As in Android's own build, the libraries the pom names come first, in its order, and the first
# -S that holds a resource wins (Bugly's AAR also defines QMUI's AppBaseTheme).
aars=$( (for a in $(sed -n 's#.*<artifactId>\(.*\)</artifactId>.*#\1#p' pom.xml); do
  ls $t/aar/"$a"-[0-9]*.aar 2>/dev/null; done; ls $t/aar/*.aar) | awk '!seen[$0]++')
for aar in $aars; do
  d=$t/aarx/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
  if [ -d "$d/res" ]; then
    # aapt 1 rejects <id name=".."/> and a format on the framework's attributes.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name=#<item type="id" name=#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    res+=(-S "$d/res")
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/gen -F $t/res.apk
javac -nowarn -d $t/classes $(find $t/gen -name R.java)
cat > $t/classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$t/res.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.android.gaomichuxindblist
EOF
