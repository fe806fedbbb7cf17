#!/usr/bin/env python3
# Stand-in for the app's PHP servers (gisN-app.*, gps.*/mw, app2.*/banner), which can't be had.
# One process answers every script by its basename, whatever the host and folder, and computes each
# answer from data.json and the request; /mw/... (behind the activation key) refuses every key.
# HTTPS on 443 and HTTP on 80 (127.0.0.1); start.sh starts it.
# The gisN in the Host header picks that server's accounts; other hosts (gps.*, app2.*, ...) see all.
# Python 3 standard library only. POST /_test/reset reloads data.json and forgets all state; GET /_test/tokens
# gives the device tokens recorded by add_or_update_mobile_device_token; POST /_test/ahead?seconds=N moves its
# clock on by N seconds (a test's phone let that time pass). The /_test/ paths are for the tests alone.
import argparse, bisect, json, math, os, re, ssl, struct, sys, threading, time, traceback, zlib
from datetime import datetime, timedelta, time as dtime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qsl
from zoneinfo import ZoneInfo

TZ = ZoneInfo('Africa/Casablanca')
HERE = os.path.dirname(os.path.abspath(__file__))
STEP, HB = 30, 1800          # seconds between points while driving / heartbeats while stopped
LOCK = threading.RLock()
D, S = {}, {}                # data.json, in-memory state
OUT = '.'                    # where the banner images are written
SCRIPTS = {}


def script(*names):
    def reg(f):
        for n in names: SCRIPTS[n] = f
        return f
    return reg


# ---------------------------------------------------------------- time, geometry
def now(): return time.time() + S.get('ahead', 0)
def loc(ts): return datetime.fromtimestamp(ts, TZ)
def fmt(ts, f='%d-%m-%Y %H:%M:%S'): return loc(ts).strftime(f)
def day_start(d): return datetime.combine(d, dtime(0), TZ).timestamp()
def today(): return loc(now()).date()
def hms(s): s = int(s); return '%02d:%02d:%02d' % (s // 3600, s // 60 % 60, s % 60)


def parse_dt(s, end=False):
    """Lenient: d-M-yyyy[ ]H:m[:s], yyyy-M-d[T ]H:m:s[.f], dd-MM-yyyy, unix seconds. None if empty."""
    s = (s or '').strip()
    if s in ('', 'null'): return None
    if s.isdigit() and len(s) >= 9: return loc(int(s))
    tm = r'(?:[ T]*(\d{1,2}):(\d{1,2})(?::(\d{1,2}))?)?'
    m = re.match(r'(\d{4})-(\d{1,2})-(\d{1,2})' + tm, s)
    if m: y, mo, d = m.group(1, 2, 3)
    else:
        m = re.match(r'(\d{1,2})[-/](\d{1,2})[-/](\d{4})' + tm, s)
        if not m: return None
        d, mo, y = m.group(1, 2, 3)
    hh, mi, ss = m.group(4, 5, 6)
    if hh is None: hh, mi, ss = (23, 59, 59) if end else (0, 0, 0)
    try: return datetime(int(y), int(mo), int(d), min(int(hh), 23), min(int(mi), 59), min(int(ss or 0), 59), tzinfo=TZ)
    except ValueError: return None


def window(r, a='dateDebut', b='dateFin'):
    """(t1, t2) in unix seconds: missing dates mean today, a lone start runs to now, reversed ones swap."""
    d1, d2 = parse_dt(r.a(a)), parse_dt(r.a(b), True)
    if d1 is None and d2 is None:
        t = day_start(today()); return t, t + 86399
    if d2 is None: return d1.timestamp(), now()
    if d1 is None: return day_start(d2.date()), d2.timestamp()
    return tuple(sorted((d1.timestamp(), d2.timestamp())))


def hav(a, b):
    la1, lo1, la2, lo2 = map(math.radians, (a[0], a[1], b[0], b[1]))
    h = math.sin((la2 - la1) / 2) ** 2 + math.cos(la1) * math.cos(la2) * math.sin((lo2 - lo1) / 2) ** 2
    return 12742.0 * math.asin(math.sqrt(h))          # km


def bearing(a, b):
    la1, la2, dl = math.radians(a[0]), math.radians(b[0]), math.radians(b[1] - a[1])
    y = math.sin(dl) * math.cos(la2)
    x = math.cos(la1) * math.sin(la2) - math.sin(la1) * math.cos(la2) * math.cos(dl)
    return (math.degrees(math.atan2(y, x)) + 360) % 360


def inside(z, lat, lon):
    pts = z['points']
    if z['type'] == 'circle': return hav(pts[0], (lat, lon)) * 1000 <= z['radius']
    res, j = False, len(pts) - 1
    for i in range(len(pts)):
        (yi, xi), (yj, xj) = pts[i], pts[j]
        if (yi > lat) != (yj > lat) and lon < (xj - xi) * (lat - yi) / (yj - yi) + xi: res = not res
        j = i
    return res


def address(lat, lon):
    name, plat, plon = min(D['places'], key=lambda p: hav(p[1:], (lat, lon)))
    d = hav((plat, plon), (lat, lon))
    return name if d < 1 else '%s (%.1f km)' % (name, d)


# ---------------------------------------------------------------- position archive, generated
def build_track(car, t0):
    """Every point of a car, from midnight DAYS-1 days ago to 36 h after t0: its daily trips along its
    route, then its current state (moving since / stopped since / parked since 'min' minutes before t0)."""
    rt = D['routes'][car['route']]
    legs = []
    for pts in (rt, rt[::-1]):
        cum = [0.0]
        for a, b in zip(pts, pts[1:]): cum.append(cum[-1] + hav(a, b))
        legs.append((pts, cum))
    total = legs[0][1][-1]
    prof, d, i, ph = [], 0.0, 0, int(car['cid']) % 7
    while d < total:                                  # speed profile of one trip, every STEP s
        v = car['cruise'] * (0.85 + 0.35 * math.sin(i / 9.0 + ph)) * min(1.0, (i + 1) / 4.0, 0.25 + (total - d) / 1.5)
        v = max(v, 6.0)
        prof.append((i * STEP, d, v)); d += v * STEP / 3600; i += 1
    dur = i * STEP
    days, st, t0 = D.get('days', 3), car['now']['state'], int(t0)
    h0, tail_at, horizon = day_start(today() - timedelta(days=days - 1)), t0 - car['now']['min'] * 60, t0 + 36 * 3600
    tail = [tail_at - dur] if st != 'moving' else list(range(tail_at, horizon, dur + 600))
    starts = []
    for k in range(days):
        dd = today() - timedelta(days=days - 1 - k)
        for hm in car['trips']:
            s = datetime.combine(dd, dtime(*map(int, hm.split(':'))), TZ).timestamp()
            if s >= h0 and s + dur + 600 <= tail[0]: starts.append(int(s))
    starts += tail
    f = car['fuel']
    acc = dict(odo=car['odometer'], fuel=f['level'], ftot=car['odometer'] * f['per100'] / 100, tstart=0)
    pts, cid = [], int(car['cid'])

    def emit(ts, pos, spd, hdg, status):
        hour = (ts % 86400) / 3600.0
        amb = 18 + 7 * math.sin((hour - 9) / 24 * 2 * math.pi)
        mins = (ts - acc['tstart']) / 60
        pts.append(dict(ts=int(ts), lat=round(pos[0], 6), lon=round(pos[1], 6), spd=round(spd, 1), hdg=int(hdg), st=status,
                        odo=round(acc['odo'], 3), fuel=round(acc['fuel'], 4), ftot=round(acc['ftot'], 2),
                        sat=(8 + (ts // STEP + cid) % 4) if spd > 0 else 6 + (ts // HB) % 3, sig=3 + (ts // 600 + cid) % 3,
                        bat=round(car['battery'] - 0.02 * (ts // 3600 % 3), 2), rpm=int(700 + spd * 18) if spd > 0 else 0,
                        cool=int(min(90, 40 + mins * 5)) if spd > 0 else int(max(amb, 88 - mins * 1.5)),
                        t0=round(car['temp'][0] + car['temp'][1] * math.sin(ts / 5400.0), 1), t1=round(amb, 1)))

    pos = legs[0][0][0]
    if h0 < starts[0]:
        for t in range(int(h0), starts[0], HB): emit(t, pos, 0, 0, 61472)
    for j, s in enumerate(starts):
        route, cum = legs[j % 2]
        acc['tstart'] = s
        lastd, hdg = 0.0, 0
        for off, d, v in prof:
            k = min(max(bisect.bisect_right(cum, d) - 1, 0), len(route) - 2)
            a, b = route[k], route[k + 1]
            fr = (d - cum[k]) / max(cum[k + 1] - cum[k], 1e-9)
            pos, hdg = (a[0] + (b[0] - a[0]) * fr, a[1] + (b[1] - a[1]) * fr), bearing(a, b)
            litres = (d - lastd) * f['per100'] / 100
            acc['odo'] += d - lastd; acc['fuel'] -= litres / f['tank']; acc['ftot'] += litres; lastd = d
            emit(s + off, pos, v, hdg, 61714)
        litres = (total - lastd) * f['per100'] / 100
        acc['odo'] += total - lastd; acc['fuel'] -= litres / f['tank']; acc['ftot'] += litres
        pos, end = route[-1], s + dur
        emit(end, pos, 0, hdg, 61715)
        nxt = starts[j + 1] if j + 1 < len(starts) else horizon
        hb = 61715 if (st == 'stopped' and j + 1 == len(starts)) else 61472
        if acc['fuel'] < 0.25 and end + 300 < nxt:    # refuel at the end of the trip
            acc['fuel'] = 0.95; emit(end + 300, pos, 0, hdg, hb)
        for t in range(end + HB, nxt, HB): emit(t, pos, 0, hdg, hb)
    return pts, [p['ts'] for p in pts]


def track(cid):
    if S.get('day') != today(): rebuild()
    return S['tracks'][cid]


def pts_between(cid, t1, t2):
    pts, ts = track(cid)
    return pts[bisect.bisect_left(ts, t1):bisect.bisect_right(ts, min(t2, now()))]


def last_pt(cid, at=None):
    pts, ts = track(cid)
    j = bisect.bisect_right(ts, min(at or now(), now()))
    return pts[j - 1] if j else None


# ---------------------------------------------------------------- data and state
def load():
    with open(os.path.join(HERE, 'data.json'), encoding='utf-8') as fh: data = json.load(fh)
    with LOCK:
        D.clear(); D.update(data); S.clear()
        S.update(tokens={}, regs=[], log=[], tracking={}, lastuser={}, alarms={})
        D['cars'] = {}
        for srv, accts in D['servers'].items():
            for aid, a in accts.items():
                a.update(id=aid, srv=srv)
                for c in a['cars']: c['acct'] = aid; D['cars'][c['cid']] = (a, c)
        rebuild()
        for a in accounts(None):                      # seed alarms, dates relative to today
            al, sd = alarms(a), a.get('alarms', {})
            for cid, days in sd.get('assurance', []): al['assurance'][cid] = dict(date=today() + timedelta(days=days), state='1')
            for cid, days in sd.get('visite', []): al['visite'][cid] = dict(date=today() + timedelta(days=days), state='1')
            for cid, iv, since in sd.get('oilchange', []): al['oilchange'][cid] = dict(interval=iv, base=odo(cid) - since, state='1')
            for cid, zones in sd.get('geozone', []): al['geozone'][cid] = dict(zones=list(zones), state='1')


def rebuild():
    with LOCK:
        t0 = now()
        S['day'] = today()
        S['tracks'] = {cid: build_track(c, t0) for cid, (a, c) in D['cars'].items()}


def accounts(srv):
    return [a for s, accts in D['servers'].items() if srv in (None, s) for a in accts.values()]


def alarms(a):
    return S['alarms'].setdefault(a['srv'] + '/' + a['id'], dict(oilchange={}, visite={}, assurance={}, geozone={}))


def odo(cid):
    p = last_pt(cid); return p['odo'] if p else D['cars'][cid][1]['odometer']


def check(a, user, pwd):
    if not a or not a['active']: return False
    if user: u = a['users'].get(user); return bool(u) and u['password'] == pwd
    return a['password'] == pwd


def pw_ok(a, pwd):
    return bool(a) and pwd in [a['password']] + [u['password'] for u in a['users'].values()]


def cars_of(a, user=''):
    if not a: return []
    if not user: return list(a['cars'])
    u = a['users'].get(user)
    return [c for c in a['cars'] if u and c['cid'] in u['cars']]


def nums(s): return [x.strip() for x in (s or '').strip('[] ').split(',') if x.strip()]
def num(s, default=0.0):
    try: return float(s)
    except (TypeError, ValueError): return default


class Req:
    def __init__(self, host, q):
        self.q = q
        m = re.match(r'(gis[1-7])\b|(gps)-app\.', host)    # gps-app: the "gps" server, which holds no gisN account
        self.srv = (m.group(1) or m.group(2)) if m else None

    def a(self, k):
        v = (self.q.get(k) or '').strip()
        return '' if v == 'null' else v

    def acct(self, key='accountID'):
        aid = self.a(key)
        return next((a for a in accounts(self.srv) if a['id'] == aid), None)

    def car(self, key='deviceID'):
        a, cid = self.acct(), self.a(key)
        return next((c for c in cars_of(a) if c['cid'] == cid), None)


# ---------------------------------------------------------------- login, cars, positions
@script('get_nbrgps')
def nbrgps(r):
    return {'success': 1, 'nbrgps': str(sum(len(a['cars']) for a in accounts(r.srv)))}


@script('get_login3', 'get_login')
def login(r):
    return {'success': int(check(r.acct(), r.a('userID'), r.a('password')))}


@script('add_or_update_mobile_device_token')
def device_token(r):
    a, u = r.acct(), r.a('userID')
    if not check(a, u, r.a('password')) or not r.a('token'): return {'success': 0}
    S['tokens'][(a['srv'], a['id'], u, r.a('platform') or 'android')] = dict(
        token=r.a('token'), app_version=r.a('app_version'), logged_out=r.a('logout') == '1', time=int(now()))
    return {'success': 1}


@script('get_image_banner')
def banners(r):
    return {'success': 1, 'banner': [{k: b[k] for k in ('id', 'path', 'target')} for b in D['banners']]}


@script('register')
def register(r):
    S['regs'].append(dict(regId=r.a('regId'), email=r.a('email'), time=int(now())))
    return {'success': 1}


def car_item(c):
    p = last_pt(c['cid']) or dict(st=61472, odo=c['odometer'], lat=0, lon=0, bat=c['battery'], ts=0, sig=0, spd=0)
    return dict(cid=c['cid'], name=c['name'], simPhoneNumber=c['sim'], statusCode=str(p['st']), odometerKM='%.1f' % p['odo'],
                latitude=str(p['lat']), longitude=str(p['lon']), imeiNumber=c['imei'], deviceCode=c['deviceCode'],
                equipmentType=c['equipmentType'], lastBatteryLevel=str(p['bat']), date=fmt(p['ts']) if p['ts'] else '',
                timestamp=str(p['ts']), signalStrength=str(p['sig']), speedKPH=str(p['spd']))


@script('get_all_cars2')
def all_cars(r):
    cs = cars_of(r.acct(), r.a('userID'))
    return {'success': int(bool(cs)), 'cars': [car_item(c) for c in cs]}


@script('reverse')
def reverse(r):
    rows = [dict(cid=c['cid'], address=address(p['lat'], p['lon'])) for c in cars_of(r.acct()) for p in [last_pt(c['cid'])] if p]
    return {'success': int(bool(rows)), 'cars': rows}


@script('get_group_cars2')
def group_cars(r):
    a = r.acct()
    key = (a and a['srv'] + '/' + a['id'], r.a('firebase_id_token'))
    if 'userID' in r.q: S['lastuser'][key] = r.a('userID')       # the 10-s refresh sends no userID
    at = parse_dt(r.a('dateFinGroup'), True)
    rows = []
    for c in sorted(cars_of(a, S['lastuser'].get(key, '')), key=lambda c: c['cid']):
        p = last_pt(c['cid'], at and at.timestamp()) or dict(lat=0, lon=0, ts=0, spd=0, sat=0, st=61472)
        rows.append(dict(deviceID=c['cid'], name=c['name'], latitude=str(p['lat']), longitude=str(p['lon']),
                         date=fmt(p['ts']) if p['ts'] else '', speedKPH=float(p['spd']), satelliteCount=p['sat'], statusCode=p['st']))
    # 0: this user sees no car (ByGroup asks again for the whole account); 2: the account has none ("no cars")
    return {'success': 1 if rows else 0 if cars_of(a) else 2, 'group': rows}


def zone_item(z):
    d = dict(geozoneID=z['id'], zoneType='0' if z['type'] == 'circle' else '1', radius=str(int(z.get('radius', 0))), shapeColor=z['color'])
    for i in range(10):
        lat, lon = z['points'][i] if i < len(z['points']) else z['points'][0]
        d['latitude%d' % (i + 1)], d['longitude%d' % (i + 1)] = str(lat), str(lon)
    return d


@script('get_geozone')
def geozones(r):
    zs = (r.acct() or {}).get('geozones', [])
    return {'success': int(bool(zs)), 'cars1': [zone_item(z) for z in zs]}


def thin(pts, gap):
    out = []
    for p in pts:
        if not out or p['ts'] - out[-1]['ts'] >= gap or p['st'] != out[-1]['st']: out.append(p)
    return out


@script('get_archive_car')
def archive_car(r):
    c = r.car('CID') or r.car()
    t1, t2 = window(r)
    rows = [dict(latitude=str(p['lat']), longitude=str(p['lon']), date=fmt(p['ts']), speedKPH=p['spd'], odometerKM=int(p['odo']),
                 satelliteCount=p['sat'], statusCode=p['st'], heading=float(p['hdg']), signalStrength=p['sig'], timestamp=str(p['ts']))
            for p in (thin(pts_between(c['cid'], t1, t2), num(r.a('minSecondsBetweenEvents'))) if c else [])]
    return {'success': int(bool(rows)), 'archive': rows}


# ---------------------------------------------------------------- reports
def stop_rows(cid, t1, t2):
    """Periods where the speed stays 0, clipped to [t1, t2] and cut at midnight."""
    pts, _ = track(cid)
    tnow, runs, start = now(), [], None
    for p in pts:
        if p['ts'] > tnow: break
        if p['spd'] == 0:
            start = start or p
        elif start:
            runs.append((start, p['ts'])); start = None
    if start: runs.append((start, tnow))
    rows = []
    for p, end in runs:
        s, e = max(p['ts'], t1), min(end, t2, tnow)
        while e - s >= 60:
            de = min(e, day_start(loc(s).date() + timedelta(days=1)))
            rows.append(dict(date=fmt(s, '%d-%m-%Y'), timeStart=fmt(s, '%H:%M:%S'), timeEnd=fmt(de if de == e else de - 1, '%H:%M:%S'),
                             pasttime=hms(de - s), latitude=str(p['lat']), longitude=str(p['lon']), odometerKM=p['odo'],
                             timestamp=fmt(s, '%Y-%m-%d %H:%M:%S')))
            s = de
    return rows


@script('get_report_arret')
def report_arret(r):
    a = r.acct()
    if r.a('deviceID'):
        c = r.car()
        rows = stop_rows(c['cid'], *window(r)) if c else []
        return {'success': int(bool(rows)), 'arretCar': rows, 'cars': []}
    cs = oil_due(a) if r.a('verify') == 'verify' else [dict(cid=c['cid'], name=c['name']) for c in cars_of(a, r.a('userID'))]
    return {'success': int(bool(cs)), 'cars': cs, 'arretCar': []}


def zone_events(a, cid, t1, t2):
    zs, ev = a['geozones'], []
    base = last_pt(cid, t1 - 1)
    prev = {z['id'] for z in zs if base and inside(z, base['lat'], base['lon'])}
    for p in pts_between(cid, t1, t2):
        cur = {z['id'] for z in zs if inside(z, p['lat'], p['lon'])}
        ev += [('depart', z, p) for z in sorted(prev - cur)] + [('arrive', z, p) for z in sorted(cur - prev)]
        prev = cur
    return ev


@script('get_repport_geozone2')
def report_geozone(r):
    a, c = r.acct(), r.car()
    t1, t2 = window(r)
    rows, dep = [], None

    def row(d, p, zone_a):
        return dict(date=fmt(d[1]['ts'] if d else p['ts'], '%d-%m-%Y'), geozoneID=zone_a if zone_a != '-' else d[0],
                    geozoneIDD=d[0] if d else '-', geozoneIDA=zone_a, pasttime=hms(p['ts'] - d[1]['ts']) if d else '00:00:00',
                    statusCode=str(p['st']), latitude=str(p['lat']), longitude=str(p['lon']),
                    timeStart=fmt(d[1]['ts'], '%H:%M:%S') if d else '--:--:--', timeEnd=fmt(p['ts'], '%H:%M:%S'))
    for kind, z, p in (zone_events(a, c['cid'], t1, t2) if c else []):
        if kind == 'depart': dep = (z, p)
        else: rows.append(row(dep, p, z)); dep = None
    if dep:
        p = last_pt(c['cid'], t2); rows.append(dict(row(dep, p, '-'), timeEnd='--:--:--'))
    return {'success': int(bool(rows)), 'arretCar': rows}


@script('get_report_speed')
def report_speed(r):
    c, thr = r.car(), num(r.a('speedKPH'))
    rows = [dict(date=fmt(p['ts'], '%d-%m-%Y'), time=fmt(p['ts'], '%H:%M:%S'), statusCode=p['st'], latitude=str(p['lat']),
                 longitude=str(p['lon']), speedKPH=p['spd'], timestamp=str(p['ts']))
            for p in (pts_between(c['cid'], *window(r)) if c else []) if (p['spd'] >= thr if thr > 0 else p['spd'] > 0)]
    return {'success': int(bool(rows)), 'speedCar': rows}


@script('get_all_cars_rvg2', 'get_all_cars_rvg')
def cars_over_speed(r):
    t1, t2 = window(r)
    given, thr, rows = r.a('speedKPH') != '', num(r.a('speedKPH')), []
    for c in cars_of(r.acct(), r.a('userID')):
        mx = max((p['spd'] for p in pts_between(c['cid'], t1, t2)), default=0)
        if given and mx <= thr: continue
        p = last_pt(c['cid'])
        rows.append(dict(cid=c['cid'], name=c['name'], statusCode=str(p['st'] if p else 61472), speedKPH=str(int(round(mx)))))
    return {'success': int(bool(rows)), 'cars': rows}


@script('get_all_cars_gt')
def cars_gt(r):
    a = r.acct()
    rows = [dict(cid=c['cid'], name=c['name'], timestamp=(last_pt(c['cid']) or {'ts': 0})['ts'])
            for c in sorted(cars_of(a), key=lambda c: c['cid'])]
    return {'success': int(bool(rows)), 'cars': rows}


def fuel_moves(c, pts):
    """Litres used (sum of level drops) and refuelled (sum of rises)."""
    used = fill = 0.0
    for p, q in zip(pts, pts[1:]):
        d = (q['fuel'] - p['fuel']) * c['fuel']['tank']
        if d > 0: fill += d
        else: used -= d
    return used, fill


@script('get_report_odometer2')
def report_odometer(r):
    t1, t2 = window(r)
    cs, rows = cars_of(r.acct(), r.a('userID')), []
    for c in cs:
        ps = pts_between(c['cid'], t1, t2)
        b = last_pt(c['cid'], t1)
        if b and (not ps or b['ts'] < ps[0]['ts']): ps = [b] + ps
        km = sum(hav((p['lat'], p['lon']), (q['lat'], q['lon'])) for p, q in zip(ps, ps[1:]))
        used, fill = fuel_moves(c, ps)
        rows.append(dict(deviceID=c['cid'], date=fmt(t1, '%d-%m-%Y'), name=c['name'], odometerKM=int(round(km)),
                         fuelTotal=int(round(used)), fuelRefill=int(round(fill))))
    return {'success': int(bool(cs)), 'reportOdometer': rows}


@script('get_archive_consommation')
def archive_fuel(r):
    c = r.car('CID') or r.car()
    ps = thin(pts_between(c['cid'], *window(r)), 120) if c else []
    rows = [dict(date=fmt(p['ts'], '%Y-%m-%d %H:%M:%S'), speedKPH=int(p['spd']), engineRpm=p['rpm'], coolantTemp=p['cool'],
                 fuelTotal=int(p['ftot']), fuelLevel=p['fuel'],
                 fuelRemain=round(p['fuel'] * c['fuel']['tank'], 1), odometerKM=round(p['odo'], 1),
                 thermoAverage0=p['t0'], thermoAverage1=p['t1']) for p in ps]
    out = {'success': int(c is not None), 'archive': rows}     # a known car with no readings: success and an empty archive
    if ps:
        used, fill = fuel_moves(c, ps)
        out.update(fuelUsed=round(used, 1), fuelRefill=round(fill, 1), thermoMin0=min(p['t0'] for p in ps),
                   thermoMax0=max(p['t0'] for p in ps), thermoMin1=min(p['t1'] for p in ps), thermoMax1=max(p['t1'] for p in ps))
    return out


# ---------------------------------------------------------------- commands
def catalog(c, channel):
    return D['commands'].get(c['equipmentType'], {}).get(channel, [])


def send(c, channel, cmd, text=None, reply=None):
    e = next((e for e in catalog(c, channel) if e[0] == cmd), [cmd, cmd, cmd, 'OK'])
    S['log'].append(dict(cid=c['cid'], channel=channel, cmd=cmd, text=text or e[2], reply=reply or e[3], t=int(now())))
    return S['log'][-1]


def acked(e): return now() >= e['t'] + D.get('ackSeconds', 8)


def map_url(p): return 'https://maps.google.com/maps?q=%s,%s' % (p['lat'], p['lon'])


def reply_text(e):
    p = last_pt(e['cid'], e['t']) or dict(lat=0, lon=0, spd=0, hdg=0, ts=e['t'], bat=0)
    return e['reply'].format(lat=p['lat'], lon=p['lon'], spd=int(p['spd']), hdg=p['hdg'], url=map_url(p), bat=int(p['bat'] * 100),
                             date=fmt(p['ts'], '%Y-%m-%d %H:%M:%S'), ns='N' if p['lat'] >= 0 else 'S',
                             ew='E' if p['lon'] >= 0 else 'W', alat=abs(p['lat']), alon=abs(p['lon']))


def commands_of(cid, channel): return [e for e in reversed(S['log']) if e['cid'] == cid and e['channel'] == channel]


@script('get_available_sms_commands', 'get_available_gprs_commands')
def available(r):
    c = r.car()
    ok = c and pw_ok(r.acct(), r.a('password'))
    rows = [dict(id=e[0], description=e[1]) for e in catalog(c, 'sms' if 'sms' in r.name else 'gprs')] if ok else []
    return {'success': int(bool(rows)), 'commands': rows}


@script('send_sms_command', 'send_gprs_command')
def send_command(r):
    c = r.car()
    if not c or not pw_ok(r.acct(), r.a('password')) or not r.a('commandID'): return {'success': 0}
    send(c, 'sms' if 'sms' in r.name else 'gprs', r.a('commandID'))
    return {'success': 1}


@script('immobilize_car')
def immobilize(r):
    c = r.car()
    if not c: return {'result': 0}
    send(c, 'sms', 'enable_immobilizer' if r.a('immobilize') == '1' else 'disable_immobilizer')
    return {'result': 1}


@script('send_cpureset')
def cpureset(r):
    c = r.car()
    if c: send(c, 'gprs', 'cpureset')
    return {'result': 'success' if c else 'error'}


@script('sendGGPSSMS', 'getGGPSSMSResponse')
def ggps(r):
    c = r.car()
    ok = c and pw_ok(r.acct(), r.a('password'))
    if ok and r.name == 'sendGGPSSMS': send(c, 'gprs', 'ggps', 'ggps', 'Lat:{lat} Lon:{lon} Speed:{spd} Url: {url}')
    e = next((e for e in (commands_of(c['cid'], 'gprs') if ok else []) if e['cmd'] == 'ggps'), None)
    p = (c and last_pt(c['cid'])) or dict(lat=0, lon=0)
    sms = reply_text(e) if e else 'Pas de réponse Url: ' + map_url(p)
    return {'result': 'success' if ok else 'error', 'sms': sms, 'error': '' if ok else 'Mot de passe ou véhicule invalide'}


@script('set_tracking_mode_enabled')
def tracking_mode(r):
    c, on = r.car(), r.a('enabled') == '1'
    if not c or not pw_ok(r.acct(), r.a('password')): return {'success': 0}
    S['tracking'][c['cid']] = on
    send(c, 'gprs', 'tracking_mode', 'tracking mode %s' % ('on' if on else 'off'), 'Tracking mode %s' % ('enabled' if on else 'disabled'))
    return {'success': 1}


@script('get_gprs_commands_history')
def gprs_history(r):
    c = r.car()
    rows = [dict(message=e['text'], queueTime=str(e['t']), response=reply_text(e) if acked(e) else '')
            for e in (commands_of(c['cid'], 'gprs') if c and pw_ok(r.acct(), r.a('password')) else [])]
    return {'success': int(bool(rows)), 'gprs_commands': rows}


@script('get_sms_messages')
def sms_history(r):
    c, rows = r.car(), []
    for e in (commands_of(c['cid'], 'sms') if c and pw_ok(r.acct(), r.a('password')) else []):
        ack = e['t'] + D.get('ackSeconds', 8)
        if acked(e):
            rows.append(dict(sent_timestamp=str(ack), received_timestamp=str(ack), action='RECEIVED', status='', message=reply_text(e)))
        rows.append(dict(sent_timestamp=str(e['t']), received_timestamp=str(ack) if acked(e) else '',
                         action='REPORT' if acked(e) else 'SENT', status='OK' if acked(e) else 'PENDING', message=e['text']))
    return {'success': int(bool(rows)), 'sms_messages': rows}


@script('get_sms')
def sms_status(r):
    sim = r.a('accountID')     # the SIM number of the car; repeated keys: the last one wins
    c = next((c for a in accounts(r.srv) for c in a['cars'] if c['sim'] == sim), None)
    e = next(iter(commands_of(c['cid'], 'sms') if c else []), None)
    if not e or not acked(e): return {'success': 0, 'cars': []}
    return {'success': 1, 'cars': [dict(cid=c['cid'], action='REPORT', status='OK', message=reply_text(e))]}


# ---------------------------------------------------------------- alarms
FIELD = dict(oilchange='distanceOilchange', visite='dateVisite', assurance='dateAssu')


def alarm_value(fam, cid, e):
    if fam == 'oilchange': return '%.1f' % (odo(cid) - e['base'])
    return e['date'].strftime('%d-%m-%Y')


def due(fam, cid, e, limit):
    if e['state'] != '1': return False
    if fam == 'oilchange': return odo(cid) - e['base'] >= (limit or e['interval'])
    return e['date'] <= limit


def alarm_rows(a, fam, user='', limit=None, verify=False, field=None):
    al = alarms(a)[fam] if a else {}
    return [{'cid': c['cid'], 'name': c['name'], field or FIELD[fam]: alarm_value(fam, c['cid'], al[c['cid']]), 'state': al[c['cid']]['state']}
            for c in cars_of(a, user) if c['cid'] in al and (not verify or due(fam, c['cid'], al[c['cid']], limit))]


def oil_due(a): return alarm_rows(a, 'oilchange', verify=True)


def family(r): return next(f for f in ('oilchange', 'visite', 'assurance', 'geozone') if f in r.name)


@script('set_alarm_oilchange', 'set_alarm_visite', 'set_alarm_assurance')
def set_alarm(r):
    a, fam, ok = r.acct(), family(r), 0
    for cid in nums(r.a('carsAlarm')):
        if not any(c['cid'] == cid for c in cars_of(a)): continue
        if fam == 'oilchange':
            alarms(a)[fam][cid] = dict(interval=num(r.a('interval'), 0) or 10000, base=odo(cid), state='1')
        else:
            d = parse_dt(r.a(FIELD[fam]))
            if not d: continue
            alarms(a)[fam][cid] = dict(date=d.date(), state='1')
        ok = 1
    return {'success': ok}


@script('get_cars_oilchange2', 'get_cars_visite2', 'get_cars_assurance2', 'get_cars_oilchange', 'get_cars_visite', 'get_cars_assurance')
def list_alarms(r):
    a, fam = r.acct(), family(r)
    verify = r.a('verify') == 'verify' or not r.name.endswith('2')
    days = int(num(r.a(FIELD[fam]))) if fam != 'oilchange' else 0
    limit = None if fam == 'oilchange' else today() + timedelta(days=days if days > 0 else 7)
    rows = alarm_rows(a, fam, r.a('userID'), limit, verify)
    if fam == 'oilchange' and not verify:             # the list shows the km left before the next oil change
        for x in rows: x['distanceOilchange'] = '%.1f' % (alarms(a)[fam][x['cid']]['interval'] - float(x['distanceOilchange']))
    return {'success': int(bool(rows)), 'cars': rows}


def alarm_entry(r):
    a = r.acct()
    return alarms(a)[family(r)] if a else {}, r.a('cid')


@script('update_alarm_oilchange', 'update_alarm_visite', 'update_alarm_assurance')
def reset_alarm(r):
    al, cid = alarm_entry(r)
    if cid not in al: return {'success': 0}
    e = al[cid]
    if 'base' in e: e['base'] = odo(cid)                 # oil changed now
    else: e['date'] = max(e['date'], today()) + timedelta(days=365)    # visit done / insurance renewed: next year
    return {'success': 1}


@script('active_alarm_oilchange', 'active_alarm_visite', 'active_alarm_assurance', 'active_alarm_geozone2')
def toggle_alarm(r):
    al, cid = alarm_entry(r)
    if cid not in al: return {'success': 0, 'state': 0}
    al[cid]['state'] = '0' if al[cid]['state'] == '1' else '1'
    return {'success': 1, 'state': int(al[cid]['state'])}


@script('delete_alarm_oilchange', 'delete_alarm_visite', 'delete_alarm_assurance', 'delete_alarm_geozone2')
def delete_alarm(r):
    al, cid = alarm_entry(r)
    return {'success': int(al.pop(cid, None) is not None)}


@script('set_alarm_geozone')
def set_alarm_geozone(r):
    a, ok = r.acct(), 0
    zones = [z for z in nums(r.a('geozonename')) if a and any(g['id'] == z for g in a['geozones'])]
    for cid in nums(r.a('carsAlarm')):
        if zones and any(c['cid'] == cid for c in cars_of(a)):
            e = alarms(a)['geozone'].setdefault(cid, dict(zones=[], state='1'))
            e['zones'] += [z for z in zones if z not in e['zones']]; e['state'] = '1'; ok = 1
    return {'success': ok}


@script('get_cars_geozone2')
def list_geozone_alarms(r):
    a = r.acct()
    al = alarms(a)['geozone'] if a else {}
    rows = [dict(cid=c['cid'], name=c['name'], geozonename=', '.join(al[c['cid']]['zones']), state=al[c['cid']]['state'])
            for c in cars_of(a, r.a('userID')) if c['cid'] in al]
    return {'success': int(bool(rows)), 'cars': rows}


@script('set_geozone')
def geozone_events(r):
    """Despite its name a read: geozone entries/exits of the last 30 minutes for the watched cars."""
    a = r.acct()
    al = alarms(a)['geozone'] if a else {}
    cids = nums(r.a('CID')) or [cid for cid, e in al.items() if e['state'] == '1']
    rows = []
    for cid in cids:
        if cid not in D['cars'] or D['cars'][cid][0] is not a: continue
        want = {r.a('geozoneID')} if r.a('geozoneID') else set(al[cid]['zones'] if cid in al else [z['id'] for z in a['geozones']])
        for kind, z, p in zone_events(a, cid, now() - 1800, now()):
            if z in want:
                rows.append(dict(cid=cid, name=D['cars'][cid][1]['name'], geozoneID=z, event=kind, date=fmt(p['ts']),
                                 latitude=str(p['lat']), longitude=str(p['lon'])))
    return {'success': int(bool(rows)), 'position': rows}


@script('get_all_cars_vidangenot')
def oil_due_list(r):
    a, thr = r.acct(), num(r.a('intervalOilChange'))
    rows = alarm_rows(a, 'oilchange', r.a('userID'), thr if thr > 0 else None, True, 'intervalOilChange')
    for x in rows: x['intervalOilChange'] = str(int(float(x['intervalOilChange'])))
    return {'success': int(bool(rows)), 'cars': rows}


@script('get_all_cars_visitenot')
def visite_due_list(r):
    d = parse_dt(r.a('dateVisite'))
    limit = max(today() + timedelta(days=7), d.date() if d else today())
    rows = alarm_rows(r.acct(), 'visite', r.a('userID'), limit, True)
    return {'success': int(bool(rows)), 'cars': rows}


@script('get_all_cars_oilchange2')
def alarm_car_picker(r):
    cs = cars_of(r.acct(), r.a('userID'))
    return {'success': int(bool(cs)), 'cars': [dict(cid=c['cid'], name=c['name']) for c in cs]}


@script('get_enableSpeed')
def enable_speed(r):
    a = r.acct()
    return {'success': int(bool(a)), 'cars1': [dict(enableSpeedTraps=a['enableSpeedTraps'])] if a else []}


# ---------------------------------------------------------------- HTTP
def png(w, h, rgb):
    rows = b''.join(b'\0' + bytes(c for x in range(w) for c in (
        (255, 255, 255) if h // 3 < y < h // 3 + 6 and 20 < x < w - 20 else [min(255, int(v * (0.6 + 0.4 * x / w))) for v in rgb]))
        for y in range(h))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    return b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0)) + \
        chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b'')


class Handler(BaseHTTPRequestHandler):
    ctx = None

    def setup(self):
        if self.ctx: self.request = self.ctx.wrap_socket(self.request, server_side=True)   # handshake in this thread
        super().setup()

    def do_GET(self): self.answer(b'')
    def do_HEAD(self): self.answer(b'')

    def do_POST(self):
        self.answer(self.rfile.read(int(self.headers.get('Content-Length') or 0)))

    def answer(self, body):
        u = urlsplit(self.path)
        host = (self.headers.get('Host') or '').split(':')[0].lower()
        q = dict(parse_qsl(u.query, keep_blank_values=True))       # dict(): the last occurrence wins
        q.update(parse_qsl(body.decode('utf-8', 'replace'), keep_blank_values=True))
        path = u.path.rstrip('/') or '/'
        if path.startswith('/banner/'):
            f = os.path.join(OUT, 'banner', os.path.basename(path))
            if os.path.isfile(f):
                with open(f, 'rb') as fh: return self.reply(fh.read(), 'image/png')
            return self.reply(b'not found', 'text/plain', 404)
        r = Req(host, q)
        r.name = os.path.basename(path)[:-4] if path.endswith('.php') else ''
        try:
            with LOCK:
                if path == '/_test/reset' and self.command == 'POST': load(); out = {'success': 1}
                elif path == '/_test/ahead' and self.command == 'POST': S['ahead'] = S.get('ahead', 0) + num(q.get('seconds')); out = {'success': 1}
                elif path == '/_test/tokens':
                    out = {'tokens': [dict(v, server=k[0], accountID=k[1], userID=k[2], platform=k[3]) for k, v in S['tokens'].items()]}
                elif path.startswith('/mw/'): out = {'error': 1, 'message': 'Invalid key'}   # the activation check: no key passes
                elif r.name in SCRIPTS: out = SCRIPTS[r.name](r)
                else: out = {'success': 0, 'message': 'unknown script ' + path}
        except Exception:
            traceback.print_exc(); out = {'success': 0}
        self.reply(json.dumps(out, ensure_ascii=False).encode('utf-8'), 'application/json; charset=utf-8')

    def reply(self, data, ctype, code=200):
        self.send_response(code)
        self.send_header('Content-Type', ctype); self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        if self.command != 'HEAD': self.wfile.write(data)

    def log_message(self, f, *args):
        sys.stderr.write('%s %s %s\n' % (fmt(now(), '%H:%M:%S'), (getattr(self, 'headers', None) or {}).get('Host', '-'), f % args))


class Server(ThreadingHTTPServer):
    daemon_threads = True

    def handle_error(self, request, addr):             # e.g. a client refusing the certificate: one line
        sys.stderr.write('%s %s: %s\n' % (fmt(now(), '%H:%M:%S'), addr[0], sys.exc_info()[1]))


def main():
    global OUT
    ap = argparse.ArgumentParser(description=__doc__)
    ap.add_argument('--bind', default='127.0.0.1')
    ap.add_argument('--https-port', type=int, default=443)
    ap.add_argument('--http-port', type=int, default=80)
    ap.add_argument('--cert', help='PEM holding the certificate and its key')
    ap.add_argument('--out', default='.', help='folder for generated files (banner images)')
    o = ap.parse_args()
    OUT = o.out
    load()
    os.makedirs(os.path.join(OUT, 'banner'), exist_ok=True)
    for b in D['banners']:
        with open(os.path.join(OUT, 'banner', b['path']), 'wb') as fh: fh.write(png(640, 160, b['color']))
    servers = []
    if o.cert:
        ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER); ctx.load_cert_chain(o.cert)
        servers.append(Server((o.bind, o.https_port), type('TLSHandler', (Handler,), {'ctx': ctx})))
    if o.http_port: servers.append(Server((o.bind, o.http_port), Handler))
    for s in servers: threading.Thread(target=s.serve_forever, daemon=True).start()
    sys.stderr.write('replacement server on %s ports %s\n' % (o.bind, [s.server_address[1] for s in servers]))
    threading.Event().wait()


if __name__ == '__main__':
    main()
