#!/usr/bin/env python3
"""Stand-in for the city guide's web API, which cannot be had here.

Answers the requests the app's Managers make (Config.URL_*) from data.json beside this file:
  GET /api/{filters|partners|promotions|events}/v/{version}?apikey=KEY
      the records whose version is above the one asked, each with its status (n, m or d);
      list answers leave out the long texts, so the details screens fetch the whole record
  GET /api/{partners|promotions|events}/id/{id}?apikey=KEY
      the whole record, or 404
A wrong or missing apikey answers 403. cdn_url is this server's /cdn/, the small placeholder
images in cdn/ beside this file.

Usage: python3 server.py PORT [--key KEY]   (listens on 127.0.0.1; KEY as in Config.API_KEY)
"""
import argparse
import json
import os
import re
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
FILTERS = ("partner_types", "districts", "event_categories", "promotion_categories")
SINGULAR = {"partners": "partner", "promotions": "promotion", "events": "event"}
LONG_TEXTS = {"partners": "description", "promotions": "description", "events": "full_desc"}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        if url.path.startswith("/cdn/"):
            return self.send_image(os.path.basename(url.path))
        match = re.fullmatch(r"/api/(\w+)/(v|id)/(-?\d+)", url.path)
        if not match:
            return self.send_json(404, {"error": "not found"})
        if parse_qs(url.query).get("apikey") != [self.server.key]:
            return self.send_json(403, {"error": "wrong apikey"})
        table, kind, number = match.group(1), match.group(2), int(match.group(3))
        with open(self.server.data_file, encoding="utf-8") as f:
            data = json.load(f)
        cdn_url = "http://%s/cdn/" % self.headers.get("Host", "127.0.0.1:%d" % self.server.server_port)
        if table == "filters" and kind == "v":
            return self.send_json(200, {name: [r for r in data[name] if r["version"] > number] for name in FILTERS})
        if table not in SINGULAR:
            return self.send_json(404, {"error": "not found"})
        if kind == "v":
            records = [{k: v for k, v in r.items() if k != LONG_TEXTS[table]}
                       for r in data[table] if r["version"] > number]
            return self.send_json(200, {"cdn_url": cdn_url, table: records})
        for record in data[table]:
            if record["id"] == number:
                return self.send_json(200, {"cdn_url": cdn_url, SINGULAR[table]: record})
        return self.send_json(404, {"error": "not found"})

    def send_json(self, status, body):
        self.send_bytes(status, "application/json; charset=utf-8", json.dumps(body).encode("utf-8"))

    def send_image(self, name):
        path = os.path.join(HERE, "cdn", name)
        if not os.path.isfile(path):
            return self.send_json(404, {"error": "not found"})
        with open(path, "rb") as f:
            self.send_bytes(200, "image/png", f.read())

    def send_bytes(self, status, content_type, body):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


def main():
    parser = argparse.ArgumentParser(description="Stand-in city guide API")
    parser.add_argument("port", type=int)
    parser.add_argument("--key", default="YOUR_API_KEY")
    parser.add_argument("--data", default=os.path.join(HERE, "data.json"))
    args = parser.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.key, server.data_file = args.key, args.data
    print("stand-in API on http://127.0.0.1:%d/api/" % server.server_port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
