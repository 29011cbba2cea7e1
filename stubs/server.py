#!/usr/bin/env python3
"""Stand-in for the item list's API server, which is not available here.

Answers GET /api/db/list (ApiService.dbList) with the items of items.json, ordered by list_order,
in the envelope that Resource reads: {"code": 200, "message": "...", "data": [...]}. The img and
url of an item are paths on this server, which also serves the placeholder images and pages in
www/. Usage: python3 stubs/server.py [PORT]  (default 8080)
"""
import json
import sys
from http.server import SimpleHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path

HERE = Path(__file__).resolve().parent


class Handler(SimpleHTTPRequestHandler):
    def __init__(self, *args, **kwargs):
        super().__init__(*args, directory=str(HERE / "www"), **kwargs)

    def do_GET(self):
        if self.path.split("?")[0] != "/api/db/list":
            return super().do_GET()
        base = "http://" + self.headers["Host"]
        items = json.loads((HERE / "items.json").read_text("utf-8"))
        items.sort(key=lambda item: item["list_order"])
        for item in items:
            item["img"] = base + item["img"]
            item["url"] = base + item["url"]
        body = json.dumps({"code": 200, "message": "ok", "data": items}).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    print("API stub on http://localhost:%d/" % port, flush=True)
    ThreadingHTTPServer(("localhost", port), Handler).serve_forever()
