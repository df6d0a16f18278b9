#!/usr/bin/env python3
"""Replacement for the web print server, which can't be had here. Pending print jobs are the
.txt files in the folder named on the command line; a GET (port 8080 unless given) hands out
all of them, in file name order, as a JSON array of texts, and deletes them."""
import http.server, json, os, sys

folder = sys.argv[1]


class Handler(http.server.BaseHTTPRequestHandler):
    def do_GET(self):
        jobs = []
        for name in sorted(n for n in os.listdir(folder) if n.endswith(".txt")):
            path = os.path.join(folder, name)
            with open(path, encoding="utf-8") as f:
                jobs.append(f.read())
            os.remove(path)
        body = json.dumps(jobs).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


http.server.HTTPServer(("localhost", int(sys.argv[2]) if len(sys.argv) > 2 else 8080), Handler).serve_forever()
