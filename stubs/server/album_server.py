#!/usr/bin/env python3
# Stand-in for the album web service that the app calls through WebService
# (GET http://HOST/albumsevice/<x>.do?method=<m>&k=v..., or POST with the k=v pairs as a form
# body), and for the telecom/data list that MyAlbumActivity reads. Albums, tracks, artists, news,
# Sina posts, ads and keywords come from data.json beside this file; users, profiles and
# purchases are kept in memory while it runs.
# It also serves the files its answers name (solid PNG images, music, try-listen, lyrics, MV,
# album zip with c.list), at absolute addresses built from the request's Host header.
# Usage: python3 album_server.py PORT   (listens on 127.0.0.1)
import hashlib
import io
import json
import os
import re
import struct
import sys
import threading
import zipfile
import zlib
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote_plus, urlsplit

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"), encoding="utf-8") as f:
	D = json.load(f)
TYPES = {t["id"]: t["name"] for t in D["types"]}
ARTISTS = {a["id"]: a for a in D["artists"]}
ALBUMS = {a["id"]: a for a in D["albums"]}
BY_RELEASE = sorted(D["albums"], key=lambda a: a["release"], reverse=True)
USERS = {u["yoyorockid"]: dict(u, albums=list(u["albums"])) for u in D["users"]}
LOCK = threading.Lock()
NEXT_ID = [max(int(y) for y in USERS) + 1]
CACHE = {}  # file name -> bytes (images and zips are built once)


class Refuse(Exception):
	"""A refused call: answered with a result other than 0000 and a Chinese message."""
	def __init__(self, code, msg):
		Exception.__init__(self, msg)
		self.code, self.msg = code, msg


# ---------------------------------------------------------------- files

def png(name, w, h):
	"""A PNG of w x h in one colour taken from the name."""
	rgb = hashlib.md5(name.encode("utf-8")).digest()[:3]
	raw = (b"\x00" + rgb * w) * h

	def chunk(t, d):
		return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
	return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
			+ chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def music(kind, aid, n):
	"""Deterministic bytes of track n; full tracks ("music") are longer than try-listen ones."""
	size = 240000 + 1000 * n if kind == "music" else 210000 + 100 * n
	block = hashlib.sha256(("%s/%d_%d" % (kind, aid, n)).encode()).digest() * 128
	return (block * (size // len(block) + 1))[:size]


def lrc(aid, n):
	"""Lyrics: the track name, then the album's lines, four seconds apart."""
	lines = [ALBUMS[aid]["tracks"][n - 1][0]] + D["lyrics"]
	return "".join("[%02d:%02d.00]%s\n" % (i * 4 // 60, i * 4 % 60, s) for i, s in enumerate(lines)).encode("utf-8")


def album_zip(aid):
	"""The album's full tracks named as in their URLs, plus c.list of name,md5 lines."""
	key = "zip/%d" % aid
	with LOCK:
		if key not in CACHE:
			buf = io.BytesIO()
			sums = []
			with zipfile.ZipFile(buf, "w", zipfile.ZIP_DEFLATED) as z:
				for n in range(1, len(ALBUMS[aid]["tracks"]) + 1):
					data = music("music", aid, n)
					z.writestr("%d_%d.mp3" % (aid, n), data)
					sums.append("%d_%d.mp3,%s\n" % (aid, n, hashlib.md5(data).hexdigest()))
				z.writestr("c.list", "".join(sums))
			CACHE[key] = buf.getvalue()
		return CACHE[key]


def track(name):
	"""(albumid, n) for a file name "<albumid>_<n>.<ext>" of an existing track, else None."""
	m = re.match(r"^(\d+)_(\d+)\.\w+$", name)
	if m and int(m.group(1)) in ALBUMS and 1 <= int(m.group(2)) <= len(ALBUMS[int(m.group(1))]["tracks"]):
		return int(m.group(1)), int(m.group(2))
	return None


def serve_file(kind, name):
	"""(bytes, content type) of a /files/<kind>/<name> address, or None."""
	if kind == "img":
		m = re.match(r"^(.+)_(\d{1,4})x(\d{1,4})\.png$", name)
		if not m or not 0 < int(m.group(2)) <= 2000 or not 0 < int(m.group(3)) <= 2000:
			return None
		with LOCK:
			if name not in CACHE:
				CACHE[name] = png(m.group(1), int(m.group(2)), int(m.group(3)))
			return CACHE[name], "image/png"
	if kind == "zip":
		m = re.match(r"^(\d+)\.zip$", name)
		return (album_zip(int(m.group(1))), "application/zip") if m and int(m.group(1)) in ALBUMS else None
	t = track(name)
	if kind == "music" and t and name.endswith(".mp3"):
		return music("music", *t), "audio/mpeg"
	if kind == "try" and t and name.endswith(".mp3") and ALBUMS[t[0]]["tracks"][t[1] - 1][2]:
		return music("try", *t), "audio/mpeg"
	if kind == "lrc" and t and name.endswith(".lrc"):
		return lrc(*t), "text/plain; charset=UTF-8"
	m = re.match(r"^(\d+)_(\d+)\.mp4$", name)
	if kind == "mv" and m and int(m.group(1)) in ALBUMS and 1 <= int(m.group(2)) <= ALBUMS[int(m.group(1))]["mvs"]:
		return hashlib.sha256(name.encode()).digest() * 256, "video/mp4"
	return None


# ---------------------------------------------------------------- answers

def img(base, name, w, h):
	return "%s/files/img/%s_%dx%d.png" % (base, name, w, h)


def bought(yid, aid):
	with LOCK:
		return yid in USERS and aid in USERS[yid]["albums"]


def album_row(base, a, yid):
	"""An album as AllAlbumsPage, SearchPage, AdWidget, AlbumMorePage, MyAlbumActivity and
	LoginActivity read it."""
	ar = ARTISTS[a["artist"]]
	return {"albumid": a["id"], "albumname": a["name"], "artistid": ar["id"], "artistname": ar["name"],
			"artisttypename": ar["type"], "albumtypename": TYPES[a["type"]], "aintroduction": a["intro"],
			"bintroduction": ar["intro"], "release_time": a["release"], "musicnum": len(a["tracks"]),
			"mvnum": a["mvs"], "portraitnum": len(a["portraits"]), "price": a["price"],
			"s_image_url": img(base, "a%ds" % a["id"], 200, 200), "m_image_url": img(base, "a%dm" % a["id"], 300, 300),
			"buy": 1 if bought(yid, a["id"]) else 0}


def page(rows, current, size, first):
	"""Page `current` of `size` rows; `first` is the number of the first page (0 or 1)."""
	start = (current - first) * size
	return rows[start:start + size] if start >= 0 and size > 0 else []


def user(yid):
	if yid not in USERS:
		raise Refuse("0004", "请先登录") if yid == "YYID" else Refuse("0005", "用户不存在")
	return USERS[yid]


def profile(u):
	return {k: u.get(k, "") for k in ("yoyorockid", "name", "email", "phone_no", "address", "birth")} | {"sex": u.get("sex", 0)}


def new_user(**kw):
	yid = str(NEXT_ID[0])
	NEXT_ID[0] += 1
	USERS[yid] = dict(kw, yoyorockid=yid, albums=[])
	return USERS[yid]


def sina_post(base, uid, p):
	ar = next(a for a in D["artists"] if a["uid"] == uid)
	row = {"text": p["text"], "createdAt": {"time": int(datetime.strptime(p["at"], "%Y-%m-%d %H:%M").timestamp() * 1000)},
			"user": {"location": ar["location"], "name": ar["name"], "profileImageUrl": img(base, "sina_" + uid, 100, 100)}}
	n = D["sina"][uid].index(p)
	if p.get("pic"):
		row["thumbnailPic"] = img(base, "sp%s_%d" % (uid, n), 200, 150)
	if "rt" in p:
		row["retweetedStatus"] = {"text": p["rt"]["text"]}
		if p["rt"].get("pic"):
			row["retweetedStatus"]["thumbnailPic"] = img(base, "sr%s_%d" % (uid, n), 200, 150)
	return row


def answer(x, method, q, base):
	"""The data list for <x>.do?method=<method>; raises Refuse for a refused call."""
	s = lambda k, d="": q.get(k, [d])[0]
	i = lambda k, d=0: int(q.get(k, [d])[0])
	yid = s("yoyorockid") or s("userid")
	m = x + "." + method
	if m in ("albums.getAlbums", "albums.top", "albums.recommend"):
		if method == "top":
			rows = sorted(D["albums"], key=lambda a: -a["plays"])[:50]
		elif method == "recommend":
			rows = sorted((a for a in D["albums"] if "rec" in a), key=lambda a: a["rec"])
		else:
			rows = [a for a in BY_RELEASE if i("albumtypeid", 1) in (1, a["type"])]
			# queryinfo arrives URL-encoded twice: parse_qs undid one, this undoes the other
			kw = unquote_plus(s("queryinfo")).strip().lower()
			if kw:
				rows = [a for a in rows if any(kw in t.lower() for t in (a["name"], TYPES[a["type"]],
						ARTISTS[a["artist"]]["name"], ARTISTS[a["artist"]]["type"]))]
			if not rows:
				raise Refuse("0002", "没有符合条件的专辑")
		return [album_row(base, a, yid) for a in page(rows, i("current"), i("pagesize"), 0)]
	if m == "albums.getMyAlbumsInfo":
		with LOCK:
			ids = list(USERS[yid]["albums"]) if yid in USERS else []
		return [album_row(base, ALBUMS[a], yid) for a in page(ids, i("current"), i("pagesize"), 0)]
	if m == "albums.formerlyAlbums":
		return [album_row(base, a, yid) for a in BY_RELEASE if a["artist"] == i("artistid") and a["id"] != i("albumid")]
	if m == "albums.getAlbumType":
		return [{"id": k, "name": v} for k, v in TYPES.items()]
	if m == "albums.getAlbumSize":
		return [{"size": len(album_zip(i("albumid")))}] if i("albumid") in ALBUMS else []
	if m == "albums.getAlbumMMCode":
		return [{"paycode": "30000%09d" % i("albumid")}] if i("albumid") in ALBUMS else []
	if m == "ads.getAds":
		return [dict(album_row(base, ALBUMS[a], yid), img_url=img(base, "ad%d" % a, 480, 200)) for a in D["ads"]]
	if m == "key.getKeywords":
		return page(D["keywords"], i("current"), i("pagesize"), 1)
	if m == "music.getMusicInfo":
		a = ALBUMS.get(i("albumid"))
		if not a:
			return []
		full = bought(yid, a["id"])
		return [{"index": n - 1, "name": t[0], "time": "%02d:%02d" % (t[1] // 60, t[1] % 60), "duration": t[1],
				"path": "%s/files/%s/%d_%d.mp3" % (base, "music" if full else "try", a["id"], n) if full or t[2] else "",
				"lrc": "%s/files/lrc/%d_%d.lrc" % (base, a["id"], n)} for n, t in enumerate(a["tracks"], 1)]
	if m == "music.getMusicDownload":
		if not bought(yid, i("albumid")):
			raise Refuse("0001", "请先购买专辑")
		return [{"url": "%s/files/zip/%d.zip" % (base, i("albumid"))}]
	if m == "portrait.getPortraitInfo":
		a = ALBUMS.get(i("albumid"))
		rows = []
		for n, o in enumerate(a["portraits"] if a else "", 1):
			w, h = (300, 450) if o == "v" else (450, 300)
			name = "p%d_%d" % (a["id"], n)
			rows.append({"id": a["id"] * 100 + n, "small_url": img(base, name + "s", w, h),
					"medium_url": img(base, name + "m", w, h), "normal_url": img(base, name + "l", w, h)})
		return rows
	if m == "mv.getMvInfo":
		a = ALBUMS.get(i("albumid"))
		return [{"mv_img_url": img(base, "mv%d_%d" % (a["id"], n), 320, 200),
				"mv_url": "%s/files/mv/%d_%d.mp4" % (base, a["id"], n)} for n in range(1, a["mvs"] + 1)] if a else []
	if m == "trends.getTrendsing":
		return sorted(D["trends"].get(str(i("artistid")), []), key=lambda t: t["trends_date"], reverse=True)
	if m == "artistpalt.getArtistPaltInfo":
		return [{"uuid": ARTISTS[i("artistid")]["uid"]}] if i("artistid") in ARTISTS else []
	if m == "third.getSinaSns":
		posts = sorted(D["sina"].get(s("uid"), []), key=lambda p: p["at"], reverse=True)
		return [sina_post(base, s("uid"), p) for p in page(posts, i("current"), i("pagesize"), 1)]
	with LOCK:
		if m == "yuser.reg":
			if any(u.get("email") == s("username") for u in USERS.values()):
				raise Refuse("0003", "该邮箱已被注册")
			u = new_user(email=s("username"), password=s("password"), name="", imgurl="")
			return [{"yoyorockid": u["yoyorockid"]}]
		if m == "yuser.login":
			u = next((u for u in USERS.values() if u.get("email") == s("email") and s("email")), None)
			if not u or u["password"] != s("password"):
				raise Refuse("0002", "邮箱或密码错误")
			return [{k: u[k] for k in ("yoyorockid", "name", "imgurl", "email")}]
		if m == "yuser.bindThird":
			# sname arrives URL-encoded twice, like queryinfo
			u = next((u for u in USERS.values() if u.get("sina") == s("uid") and s("uid")), None)
			u = u or new_user(sina=s("uid"), email="")
			u.update(name=unquote_plus(s("sname")), imgurl=s("img"))
			return [{k: u[k] for k in ("yoyorockid", "name", "imgurl")}]
		if m == "yuser.getYuserInfo":
			return [profile(user(yid))]
		if m == "yuser.updateYuserInfo":
			u = user(yid)
			u.update(phone_no=s("phone"), birth=s("birth"), address=s("address"), sex=i("sex"), name=s("name"))
			return [profile(u)]
		if m == "yuser.buyAlbum1":
			u = user(yid)
			if i("albumid") not in ALBUMS:
				raise Refuse("0006", "专辑不存在")
			if i("albumid") not in u["albums"]:
				u["albums"].append(i("albumid"))
			return [{"albumid": i("albumid"), "yoyorockid": yid}]
	raise Refuse("0009", "未知的请求")


class Handler(BaseHTTPRequestHandler):
	def send(self, body, ctype, code=200):
		self.send_response(code)
		self.send_header("Content-Type", ctype)
		self.send_header("Content-Length", str(len(body)))
		self.end_headers()
		self.wfile.write(body)

	def send_json(self, obj):
		self.send(json.dumps(obj, ensure_ascii=False).encode("utf-8"), "application/json; charset=UTF-8")

	def do_GET(self):
		url = urlsplit(self.path)
		base = "http://" + (self.headers.get("Host") or "%s:%d" % self.server.server_address)
		m = re.match(r"^/albumsevice/(\w+)\.do$", url.path)
		if m:
			q = parse_qs(url.query, keep_blank_values=True)
			try:
				out = {"result": "0000", "msg": "成功", "data": answer(m.group(1), q.get("method", [""])[0], q, base)}
			except Refuse as e:
				out = {"result": e.code, "msg": e.msg, "data": []}
			except ValueError:
				out = {"result": "0008", "msg": "参数错误", "data": []}
			if "sessionid" in q:
				out["sessionid"] = int(q["sessionid"][0]) if q["sessionid"][0].lstrip("-").isdigit() else 0
			return self.send_json(out)
		if url.path == "/telecom/data":
			return self.send_json({"data": [{"albumid": str(a), "albumname": ALBUMS[a]["name"],
					"artistname": ARTISTS[ALBUMS[a]["artist"]]["name"], "price": ALBUMS[a]["price"]} for a in D["telecom"]]})
		if url.path == "/albummarket/register.jsp":
			return self.send(D["terms"].encode("utf-8"), "text/html; charset=utf-8")
		m = re.match(r"^/files/(\w+)/([^/]+)$", url.path)
		f = serve_file(m.group(1), m.group(2)) if m else None
		if f:
			return self.send(f[0], f[1])
		self.send(b"not found", "text/plain", 404)

	def do_POST(self):
		# a form body's fields count as query parameters, as a servlet's getParameter reads them
		body = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8")
		self.path += ("&" if "?" in self.path else "?") + body
		self.do_GET()


if __name__ == "__main__":
	server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
	server.daemon_threads = True
	print("album server on 127.0.0.1:%d" % server.server_address[1], flush=True)
	server.serve_forever()
