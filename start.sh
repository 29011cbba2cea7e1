#!/bin/bash
# Starts the app on this machine: the API stub from stubs/, then the app under Robolectric
# (AppStart), which prints each screen and saves it as target/<screen>.png.
set -euo pipefail
cd "$(dirname "$0")"
port=${API_PORT:-8080}
python3 stubs/server.py "$port" & trap 'kill $!' EXIT
mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dapi.base="http://localhost:$port/"
