#!/usr/bin/env python3
"""A small stand-in for a Subsonic / OpenSubsonic music server, written for this project so that
the app can run here. It serves a real folder of audio files and answers only the calls that
SubsonicClient makes, computed from that folder:

    ping, getMusicFolders, getArtists, getMusicDirectory, search3, getLyricsBySongId,
    stream, getCoverArt

Layout of MUSIC_DIR: Folder/Artist/Album/NN Title.ext, with an optional "NN Title.lrc" beside a
track and an optional cover.jpg or cover.png in the album folder. Every top-level folder is a
music folder. Ids are the hex of the path relative to MUSIC_DIR, so they stay the same across
restarts.

stream does not transcode: "format" and "maxBitRate" are accepted and the original file is sent.

    python3 stubs/subsonic_server.py MUSIC_DIR --port 4533 --user U --password P
"""
import argparse
import hashlib
import json
import mimetypes
import os
import re
import struct
import wave
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

AUDIO = {".mp3", ".flac", ".ogg", ".opus", ".m4a", ".aac", ".wav", ".ape", ".wv", ".aiff", ".dsf"}
COVERS = ("cover.jpg", "cover.png")
LRC_TIME = re.compile(r"\[(\d+):(\d+(?:\.\d+)?)\]")


class SubsonicError(Exception):
    def __init__(self, code, message):
        super().__init__(message)
        self.code = code


class Library:
    def __init__(self, root):
        self.root = os.path.realpath(root)

    @staticmethod
    def id_of(rel):
        return rel.encode("utf-8").hex()

    def path_of(self, node_id):
        """The absolute path behind an id; error 70 when it is not a path inside the library."""
        try:
            rel = bytes.fromhex(node_id).decode("utf-8")
        except ValueError:
            raise SubsonicError(70, "未知 id：" + node_id)
        path = os.path.realpath(os.path.join(self.root, rel))
        if not rel or not path.startswith(self.root + os.sep) or not os.path.exists(path):
            raise SubsonicError(70, "未知 id：" + node_id)
        return path

    def rel(self, path):
        return os.path.relpath(path, self.root)

    def subdirs(self, path):
        return sorted(e.path for e in os.scandir(path) if e.is_dir() and not e.name.startswith("."))

    def tracks(self, path):
        return sorted(e.path for e in os.scandir(path)
                      if e.is_file() and os.path.splitext(e.name)[1].lower() in AUDIO)

    def cover_id(self, folder):
        return self.id_of(self.rel(folder)) if any(os.path.isfile(os.path.join(folder, c)) for c in COVERS) else ""

    def dir_entry(self, path):
        parts = self.rel(path).split(os.sep)
        parent = os.path.dirname(path)
        return {"id": self.id_of(self.rel(path)), "parent": self.id_of(self.rel(parent)) if len(parts) > 1 else "",
                "title": parts[-1], "name": parts[-1], "isDir": True,
                "artist": parts[1] if len(parts) > 2 else "",
                "artistId": self.id_of(os.path.join(*parts[:2])) if len(parts) > 2 else "",
                "songCount": len(self.tracks(path)), "coverArt": self.cover_id(path)}

    def song(self, path):
        rel = self.rel(path)
        parts = rel.split(os.sep)
        stem, ext = os.path.splitext(parts[-1])
        m = re.match(r"^(\d+)[\s.\-_]*(.*)$", stem)
        entry = {"id": self.id_of(rel), "parent": self.id_of(os.path.dirname(rel)),
                 "title": (m.group(2) if m and m.group(2) else stem), "track": int(m.group(1)) if m else 0,
                 "album": parts[-2] if len(parts) > 2 else "", "artist": parts[-3] if len(parts) > 3 else "",
                 "suffix": ext[1:].lower(), "contentType": content_type(path), "size": os.path.getsize(path),
                 "path": rel, "coverArt": self.cover_id(os.path.dirname(path)), "isDir": False,
                 "hasLyrics": os.path.isfile(os.path.splitext(path)[0] + ".lrc")}
        seconds = duration_of(path)
        if seconds is not None:
            entry["duration"] = seconds
        return entry

    def all_tracks(self):
        for base, dirs, files in os.walk(self.root):
            dirs.sort()
            for f in sorted(files):
                if os.path.splitext(f)[1].lower() in AUDIO:
                    yield os.path.join(base, f)


def content_type(path):
    if path.lower().endswith(".flac"):
        return "audio/flac"
    return mimetypes.guess_type(path)[0] or "application/octet-stream"


def duration_of(path):
    """Whole seconds for WAV and FLAC, read from their headers; None for other formats."""
    try:
        if path.lower().endswith(".wav"):
            with wave.open(path) as w:
                return w.getnframes() // w.getframerate()
        if path.lower().endswith(".flac"):
            with open(path, "rb") as f:
                head = f.read(42)
            if head[:4] == b"fLaC":
                # STREAMINFO: 20-bit sample rate, then 3 + 5 bits, then 36-bit total samples.
                bits = struct.unpack(">Q", head[18:26])[0]
                rate, total = bits >> 44, bits & 0xFFFFFFFFF
                return total // rate if rate else None
    except (OSError, EOFError, wave.Error, struct.error):
        pass
    return None


def parse_lrc(path):
    lines = []
    with open(path, encoding="utf-8", errors="replace") as f:
        for raw in f:
            times = LRC_TIME.findall(raw)
            text = LRC_TIME.sub("", raw).strip()
            for mm, ss in times:
                lines.append({"start": int((int(mm) * 60 + float(ss)) * 1000), "value": text})
    return sorted(lines, key=lambda l: l["start"])


class Handler(BaseHTTPRequestHandler):
    library = None
    user = ""
    password = ""

    def do_GET(self):
        url = urlparse(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        endpoint = url.path.rsplit("/", 1)[-1].removesuffix(".view")
        try:
            token = hashlib.md5((self.password + q.get("s", "")).encode("utf-8")).hexdigest()
            if q.get("u") != self.user or q.get("t") != token:
                raise SubsonicError(40, "Wrong username or password")
            method = getattr(self, "api_" + endpoint, None)
            if method is None:
                raise SubsonicError(0, "未知接口：" + endpoint)
            result = method(q)
            if result is not None:
                self.send_json({"status": "ok", **result})
        except SubsonicError as e:
            self.send_json({"status": "failed", "error": {"code": e.code, "message": str(e)}})

    def node(self, q):
        if not q.get("id"):
            raise SubsonicError(10, "Required parameter is missing: id")
        return self.library.path_of(q["id"])

    def base(self):
        return {"version": "1.16.1", "type": "carmusic-stub", "serverVersion": "1.0", "openSubsonic": True}

    def api_ping(self, q):
        return {}

    def api_getMusicFolders(self, q):
        lib = self.library
        return {"musicFolders": {"musicFolder": [
            {"id": lib.id_of(lib.rel(d)), "name": os.path.basename(d)} for d in lib.subdirs(lib.root)]}}

    def api_getArtists(self, q):
        lib = self.library
        folder = lib.path_of(q["musicFolderId"]) if q.get("musicFolderId") else None
        folders = [folder] if folder else lib.subdirs(lib.root)
        index = {}
        for f in folders:
            for a in lib.subdirs(f):
                name = os.path.basename(a)
                index.setdefault(name[:1].upper(), []).append(
                    {"id": lib.id_of(lib.rel(a)), "name": name, "albumCount": len(lib.subdirs(a)),
                     "coverArt": lib.cover_id(a)})
        return {"artists": {"index": [{"name": k, "artist": v} for k, v in sorted(index.items())]}}

    def api_getMusicDirectory(self, q):
        lib = self.library
        path = self.node(q)
        if not os.path.isdir(path):
            raise SubsonicError(70, "不是目录：" + q["id"])
        children = [lib.dir_entry(d) for d in lib.subdirs(path)] + [lib.song(t) for t in lib.tracks(path)]
        return {"directory": {"id": q["id"], "name": os.path.basename(path), "child": children}}

    def api_search3(self, q):
        query = q.get("query", "").strip().lower()
        limit = int(q.get("songCount", "20"))
        songs = []
        for t in self.library.all_tracks():
            if len(songs) >= limit:
                break
            s = self.library.song(t)
            if query in s["title"].lower() or query in s["artist"].lower() or query in s["album"].lower():
                songs.append(s)
        return {"searchResult3": {"song": songs}}

    def api_getLyricsBySongId(self, q):
        path = self.node(q)
        lrc = os.path.splitext(path)[0] + ".lrc"
        if not os.path.isfile(path) or not os.path.isfile(lrc):
            raise SubsonicError(70, "没有歌词")
        s = self.library.song(path)
        return {"lyrics": {"structuredLyrics": [
            {"displayArtist": s["artist"], "displayTitle": s["title"], "lang": "xxx", "offset": 0,
             "synced": True, "line": parse_lrc(lrc)}]}}

    def api_stream(self, q):
        path = self.node(q)
        if not os.path.isfile(path):
            raise SubsonicError(70, "不是曲目：" + q["id"])
        self.send_file(path, content_type(path))

    def api_getCoverArt(self, q):
        path = self.node(q)
        folder = path if os.path.isdir(path) else os.path.dirname(path)
        for c in COVERS:
            if os.path.isfile(os.path.join(folder, c)):
                return self.send_file(os.path.join(folder, c), mimetypes.guess_type(c)[0])
        raise SubsonicError(70, "没有封面")

    def send_json(self, body):
        data = json.dumps({"subsonic-response": {**self.base(), **body}}, ensure_ascii=False).encode("utf-8")
        self.send_body(data, "application/json; charset=utf-8")

    def send_file(self, path, ctype):
        with open(path, "rb") as f:
            self.send_body(f.read(), ctype)

    def send_body(self, data, ctype):
        self.send_response(200)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


def main():
    p = argparse.ArgumentParser(description="Subsonic stand-in that serves MUSIC_DIR")
    p.add_argument("music_dir")
    p.add_argument("--port", type=int, default=4533)
    p.add_argument("--host", default="127.0.0.1")
    p.add_argument("--user", required=True)
    p.add_argument("--password", required=True)
    a = p.parse_args()
    Handler.library = Library(a.music_dir)
    Handler.user, Handler.password = a.user, a.password
    print(f"serving {Handler.library.root} on http://{a.host}:{a.port}", flush=True)
    ThreadingHTTPServer((a.host, a.port), Handler).serve_forever()


if __name__ == "__main__":
    main()
