#!/usr/bin/env python3
"""Stand-in for the receipt printer, a device: it listens on TCP as a network receipt printer
does (port 9100 unless given) and writes each ticket it receives to its output."""
import socket, sys

server = socket.create_server(("localhost", int(sys.argv[1]) if len(sys.argv) > 1 else 9100))
while True:
    conn, _ = server.accept()
    with conn:
        ticket = b"".join(iter(lambda: conn.recv(4096), b""))
    print("----- ticket -----\n" + ticket.decode("utf-8", "replace") + "\n------------------", flush=True)
