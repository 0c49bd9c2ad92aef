#!/usr/bin/env python3
"""Writes src/main/assets/address.sqlite, the region data of the address picker (read by
region.dao.ProvinceDao): one table region(code, name, parent), codes as decimal strings,
parent '0' for provinces. Run: python3 build/make_region_db.py"""
import os, sqlite3

REGIONS = {
    ("110000", "北京市"): {("110100", "北京市"): [("110101", "东城区"), ("110102", "西城区"), ("110105", "朝阳区"), ("110108", "海淀区")]},
    ("310000", "上海市"): {("310100", "上海市"): [("310101", "黄浦区"), ("310104", "徐汇区"), ("310115", "浦东新区")]},
    ("330000", "浙江省"): {("330100", "杭州市"): [("330102", "上城区"), ("330106", "西湖区"), ("330108", "滨江区")],
                          ("330200", "宁波市"): [("330203", "海曙区"), ("330205", "江北区")]},
    ("440000", "广东省"): {("440100", "广州市"): [("440104", "越秀区"), ("440106", "天河区")],
                          ("440300", "深圳市"): [("440304", "福田区"), ("440305", "南山区")]},
}

out = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "assets", "address.sqlite")
if os.path.exists(out):
    os.remove(out)
db = sqlite3.connect(out)
db.execute("CREATE TABLE region (code TEXT PRIMARY KEY, name TEXT NOT NULL, parent TEXT NOT NULL)")
for (pcode, pname), cities in REGIONS.items():
    db.execute("INSERT INTO region VALUES (?, ?, ?)", (pcode, pname, "0"))
    for (ccode, cname), districts in cities.items():
        db.execute("INSERT INTO region VALUES (?, ?, ?)", (ccode, cname, pcode))
        db.executemany("INSERT INTO region VALUES (?, ?, ?)", [(d, n, ccode) for d, n in districts])
db.commit()
db.execute("VACUUM")
db.close()
