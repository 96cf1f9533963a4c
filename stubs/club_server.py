#!/usr/bin/env python3
"""Stand-in for the club's PHP server, which can't be had here (a replacement, not the real one).

It serves every member_json_v8 endpoint that the app posts to, over HTTPS on 127.0.0.1:443, for all
the club host names that the app names. Each reply is computed from stubs/club_data.json and the
request; changes (passwords, OTPs, emails, what a mobile has fetched) live in memory until the
server stops. Payment is a billing service: the disclaimer page takes no payment.

  python3 stubs/club_server.py [--dir target/stub] [-- COMMAND ...]

makes a certificate for the host names, a Java trust store holding it and a hosts file in --dir
(each once), then serves; with a COMMAND it runs it while serving and exits with its status.
POST /__reset puts the data back as loaded, with the top-level keys of a JSON body replaced: the
tests' own hook, which the app never calls. A key "down" lists endpoints (e.g. "family_detail")
that then answer 503 with an empty body, as a server that is down does.
"""
import argparse
import copy
import datetime
import html
import json
import os
import random
import ssl
import struct
import subprocess
import sys
import threading
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
LOADED = json.load(open(os.path.join(HERE, 'club_data.json'), encoding='utf-8'))
lock = threading.Lock()
data = {}
seen = {}  # mobile -> set of "news:ID", "inbox:ID", "event:ID" already fetched


def reset(overrides=None):
    global data
    data = copy.deepcopy(LOADED)
    data.update(overrides or {})
    seen.clear()


def now():
    return datetime.datetime.now().strftime('%d-%m-%Y %I:%M %p')


def fail(message, **extra):
    return dict(code=101, message=message, **extra)


def member_by_code(memcode):
    return next((m for m in data['members'] if m['memcode'] == memcode), None)


def person_by(mid=None, mobile=None):
    for m in data['members']:
        for p in m['persons']:
            if mobile and p['mobile'] == mobile and (mid is None or m['mid'] == mid):
                return m, p
    return None, None


def main_person(member):
    return next(p for p in member['persons'] if p['is_main'] == 'Y')


def age(birthdate):
    if birthdate == '-':
        return '-'
    born = datetime.datetime.strptime(birthdate, '%d-%m-%Y').date()
    today = datetime.date.today()
    return str(today.year - born.year - ((today.month, today.day) < (born.month, born.day)))


def unseen(mobile, kind, items, key):
    return sum(1 for i in items if kind + ':' + i[key] not in seen.get(mobile, set()))


def mark_seen(mobile, kind, items, key):
    seen.setdefault(mobile, set()).update(kind + ':' + i[key] for i in items)


# ---- JSON endpoints: each takes the form fields and returns the reply ----

def version(f):
    name = data['versionname'].get(f.get('device_type', ''))
    return dict(code=100, message='Version detail', versionname=name) if name else fail('Unknown device type')


def check_member_mobile(f):
    for m in data['members']:
        if m['memno'].lower() == f.get('memno', '').strip().lower():
            _, p = person_by(m['mid'], f.get('mobile', '').strip())
            if p:
                return dict(code=100, message='Member found', ID=m['mid'], REGMOBILE=p['mobile'])
    return fail('Membership no and mobile no do not match our records.')


def send_otp(f):
    m, p = person_by(f.get('mid'), f.get('mobile'))
    if not p:
        return fail('Member not found.')
    p['otp'] = '%06d' % random.randint(0, 999999)
    return dict(code=100, message='OTP sent to ' + p['mobile'], OTP=p['otp'], isforgot=f.get('isforgot', 'N'))


def update_verify(f):
    m, p = person_by(f.get('mid'), f.get('mobile'))
    if not p or not p.get('otp'):
        return fail('Please verify your mobile number first.' if p else 'Member not found.')
    if not f.get('password'):
        return fail('Please enter password')
    p.update(password=f['password'], push_id=f.get('push_id', ''), serialno='-', otp='')
    last, p['last_logedin_date'] = p['last_logedin_date'] or now(), now()
    return dict(code=100, message='Registered successfully', TID=p['tid'], TRANMEMNAME=p['name'], is_main=p['is_main'],
                MEMCODE=m['memcode'], last_logedin_date=last)


def checkserialno(f):
    m, p = person_by(f.get('mid'), f.get('mobile'))
    if not p or not p['password']:
        return fail('Please register your mobile number first.' if p else 'Member not found.')
    last, p['last_logedin_date'] = p['last_logedin_date'] or now(), now()
    return dict(code=100, message='This account is registered on another device. Please register again.',
                SERIALNO=p['serialno'], last_logedin_date=last, TRANMEMNAME=p['name'], TRANPHOTOFILENAME=p['photo'])


def getbadges(f):
    mobile = f.get('tranmobno', '')
    if not person_by(None, mobile)[1]:
        return fail('Member not found.')
    return dict(code=100, message='Badges', BADGEINC=str(unseen(mobile, 'events', data['events'], 'EVENTID')),
                BADGEINBOX=str(unseen(mobile, 'inbox', data['inbox'], 'INBOXID')),
                BADGENEWS=str(unseen(mobile, 'news', data['news'], 'NID')))


def news_rows(items):
    return [{k: n[k] for k in ('NID', 'NEWSTITTLE', 'NEWSDESC', 'NEWSDATE')} for n in items]


def get_tot_payment_home(f):
    m = member_by_code(f.get('memcode'))
    if not m:
        return fail('Member not found.')
    last = m['payments'][0] if m['payments'] else {'RECPTDATE': '', 'TOTAMT': '0.00'}
    owed = float(m['dues']['osamt']) != 0
    return dict(code=100 if owed else 101, message='Outstanding' if owed else 'No dues are outstanding. Thank you.',
                RECPTDATE=last['RECPTDATE'], TOTAMT=last['TOTAMT'], DUEDATE=m['dues']['duedate'],
                WEBENTRYNO=m['dues']['webentryno'], OSAMT=m['dues']['osamt'], PAYEMAIL=m['payemail'],
                ISEMAILVERIFY=m['isemailverify'], news=news_rows(sorted(data['news'], key=lambda n: n['NID'], reverse=True)[:2]))


def device_detail_update(f):
    m, p = person_by(None, f.get('mobile'))
    if not p:
        return fail('Member not found.')
    p['device'] = {k: f.get(k, '') for k in ('modelno', 'appversionname', 'appversioncode')}
    return dict(code=100, message='Device detail updated')


def verify_email(f):
    m = member_by_code(f.get('memcode'))
    if not m or m['memno'] != f.get('memno') or '@' not in f.get('email', ''):
        return fail('Please enter a valid email.' if m else 'Member not found.')
    m.update(payemail=f['email'], isemailverify=0)
    return dict(code=100, message='Verification link sent to ' + f['email'])


def membership_detail(f):
    m = member_by_code(f.get('memcode'))
    if not m:
        return fail('Member not found.', member=[])
    p = main_person(m)
    return dict(code=100, message='Member detail', member=[dict(
        photo=m['photo'], memname=m['memname'], memno=m['memno'], address=m['address'], mobile=p['mobile'],
        payemail=m['payemail'], catname=m['catname'], sex=p['sex'], birthdate=p['birthdate'], age=age(p['birthdate']))])


def family_detail(f):
    m = member_by_code(f.get('memcode'))
    if not m:
        return fail('Member not found.', family=[])
    return dict(code=100, message='Family detail', family=[dict(
        tranmemname=p['name'], tranphoto=p['photo'], sex=p['sex'], tranbirthdate=p['birthdate'],
        tranrelation=p['relation'], tranage=age(p['birthdate'])) for p in m['persons'] if p['relation'] != 'Self'])


def removeemail(f):
    m = member_by_code(f.get('memcode'))
    if not m:
        return fail('Member not found.')
    m.update(payemail='', isemailverify=0)
    return dict(code=100, message='Email removed successfully.')


def listing(key, kind, id_key, fields=None):
    def endpoint(f):
        mobile = f.get('tranmobno', '')
        if not person_by(None, mobile)[1]:
            return fail('Member not found.', **{key: []})
        items = data[kind]
        mark_seen(mobile, kind, items, id_key)
        return {'code': 100, 'message': 'List', key: fields(items) if fields else items}
    return endpoint


def get_news_detail(f):
    items = [n for n in data['news'] if n['NID'] == f.get('NID')]
    return dict(code=100 if items else 101, message='News detail' if items else 'News not found.', news=items)


def getamenities(f):
    rows = [dict({k: v for k, v in a.items() if k != 'amesession'},
                 amesession=[dict(s, AID=a['AID']) for s in a['amesession']])
            for a in data['amenities'] if a['ACATAGORYNAME'].lower() == f.get('categoryname', '').lower()]
    return dict(code=100 if rows else 101, message='Amenities' if rows else 'No amenities in this category.', amenities=rows)


def get_payment_history_list(f):
    m = member_by_code(f.get('memcode'))
    if not m:
        return fail('Member not found.', payment=[])
    rows = [{k: p[k] for k in ('RECPTNO', 'RECPTDATE', 'TOTAMT', 'ENTRYNO')} for p in m['payments']]
    return dict(code=100, message='Payment history', payment=[dict(r, MEMCODE=m['memcode']) for r in rows])


JSON_ENDPOINTS = {
    'GetGlobleVersionDetail': version, 'check_member_mobile': check_member_mobile, 'send_otp': send_otp,
    'update_verify': update_verify, 'checkserialno': checkserialno, 'getbadges': getbadges,
    'get_tot_payment_home': get_tot_payment_home, 'DeviceDetailUpdate': device_detail_update,
    'verify_email': verify_email, 'membership_detail': membership_detail, 'family_detail': family_detail,
    'removeemail': removeemail, 'getinboxmessage': listing('msg', 'inbox', 'INBOXID'),
    'get_news_list': listing('news', 'news', 'NID', news_rows), 'get_news_detail': get_news_detail,
    'getamenities': getamenities, 'getevents': listing('events', 'events', 'EVENTID'),
    'get_payment_history_list': get_payment_history_list,
}


# ---- the pages that the app's web views load ----

def page(title, body):
    return ('<!DOCTYPE html><html><head><meta charset="utf-8"><title>%s</title></head><body>'
            '<h2>%s</h2>%s</body></html>' % (title, title, body))


def table(rows):
    return '<table border="1" cellpadding="4">' + ''.join(
        '<tr>' + ''.join('<td>%s</td>' % html.escape(str(c)) for c in r) + '</tr>' for r in rows) + '</table>'


def member_view_recpt(f):
    m = member_by_code(f.get('memcode'))
    p = next((p for p in (m or {}).get('payments', []) if p['ENTRYNO'] == f.get('entryno')), None)
    if not p or p['RECPTNO'] != f.get('recptno'):
        return 404, page('Receipt not found', '')
    return 200, page('Receipt ' + p['RECPTNO'], table([
        ('Member', m['memname'] + ' (' + m['memno'] + ')'), ('Receipt No', p['RECPTNO']), ('Date', p['RECPTDATE']),
        ('Towards', p['detail']), ('Amount', p['TOTAMT'])]))


def payment_history_view(f):
    m = member_by_code(f.get('memcode'))
    if not m:
        return 404, page('Member not found', '')
    rows = [('Receipt No', 'Date', 'Towards', 'Amount')] + [
        (p['RECPTNO'], p['RECPTDATE'], p['detail'], p['TOTAMT']) for p in m['payments']]
    return 200, page('Statement of ' + m['memname'] + ' (' + m['memno'] + ')', table(rows) +
                     '<p>Outstanding: %s</p>' % m['dues']['osamt'])


def disclaimer(f):
    m = member_by_code(f.get('memcode'))
    if not m or not m['dues']['webentryno'] or m['dues']['webentryno'] != f.get('webentryno'):
        return 404, page('No payment due', '')
    # Payment is a billing service: this stand-in takes none, so the outstanding amount stays.
    return 200, page('Payment', '<p>Amount due: %s</p><p>Online payment is not available here. '
                     'Please pay at the club office.</p><button id="back" onclick="ok.performClick()">Back to Home</button>'
                     % html.escape(m['dues']['osamt']))


PAGES = {'member_view_recpt': member_view_recpt, 'payment_history_view': payment_history_view,
         'payment/disclaimer': disclaimer}


def image_png(seed):
    """A small solid square, its colour taken from the name, for photos and pictures the data names."""
    rgb = bytes((zlib.crc32(seed.encode()) >> s) & 0xff for s in (0, 8, 16))
    raw = b''.join(b'\0' + rgb * 16 for _ in range(16))

    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', 16, 16, 8, 2, 0, 0, 0)) +
            chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def known_images():
    names = {m['photo'] for m in data['members']} | {p['photo'] for m in data['members'] for p in m['persons']}
    names |= {n['NEWSIMAGE'] for n in data['news']} | {e['EVENTIMAGE'] for e in data['events']}
    return names | {a['AIMAGES'] for a in data['amenities']}


class Handler(BaseHTTPRequestHandler):
    def send(self, status, body, kind):
        body = body if isinstance(body, bytes) else body.encode('utf-8')
        self.send_response(status)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        path = urlparse(self.path).path
        raw = self.rfile.read(int(self.headers.get('Content-Length') or 0)).decode('utf-8')
        if path == '/__reset':
            with lock:
                reset(json.loads(raw) if raw else None)
            return self.send(200, '{"code":100}', 'application/json')
        form = {k: v[0] for k, v in parse_qs(raw, keep_blank_values=True).items()}
        name = path.split('/member_json_v8/', 1)[-1][:-len('.php')] if path.endswith('.php') else ''
        with lock:
            if name in data.get('down', ()):
                return self.send(503, '', 'text/plain')
            if name in JSON_ENDPOINTS:
                return self.send(200, json.dumps(JSON_ENDPOINTS[name](form)), 'application/json')
            if name in PAGES:
                status, text = PAGES[name](form)
                return self.send(status, text, 'text/html; charset=utf-8')
        self.send(404, json.dumps(fail('No such endpoint')), 'application/json')

    def do_GET(self):
        name = urlparse(self.path).path.rsplit('/', 1)[-1]
        with lock:
            known = '/member_json/' in self.path and name in known_images() - {''}
        if known:
            return self.send(200, image_png(name), 'image/png')
        self.send(404, 'Not found', 'text/plain')

    def log_message(self, fmt, *args):
        sys.stderr.write('club_server: %s %s\n' % (self.headers.get('Host', '-'), fmt % args))


def make_trust(folder):
    """Certificate for every host name, a trust store for the JVM, and a hosts file, made once."""
    os.makedirs(folder, exist_ok=True)
    pem, store = os.path.join(folder, 'server.pem'), os.path.join(folder, 'truststore.jks')
    if not os.path.exists(store):
        key, crt = os.path.join(folder, 'server.key'), os.path.join(folder, 'server.crt')
        san = ','.join('DNS:' + h for h in LOADED['hosts'] + ['localhost'])
        subprocess.run(['openssl', 'req', '-x509', '-newkey', 'rsa:2048', '-nodes', '-keyout', key, '-out', crt,
                        '-days', '365', '-subj', '/CN=' + LOADED['hosts'][0], '-addext', 'subjectAltName=' + san],
                       check=True, capture_output=True)
        with open(pem, 'w') as out:
            out.write(open(key).read() + open(crt).read())
        subprocess.run(['keytool', '-importcert', '-noprompt', '-alias', 'club', '-file', crt, '-keystore', store,
                        '-storetype', 'JKS', '-storepass', 'changeit'], check=True, capture_output=True)
    with open(os.path.join(folder, 'hosts'), 'w') as out:
        out.write(''.join('127.0.0.1 %s\n' % h for h in LOADED['hosts'] + ['localhost']))
    return pem


def main():
    args = sys.argv[1:]
    command = args[args.index('--') + 1:] if '--' in args else []
    parser = argparse.ArgumentParser(description='The club server stand-in.')
    parser.add_argument('--dir', default=os.path.join(HERE, '..', 'target', 'stub'))
    parser.add_argument('--port', type=int, default=443)
    options = parser.parse_args(args[:args.index('--')] if '--' in args else args)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(make_trust(options.dir))
    reset()
    server = ThreadingHTTPServer(('127.0.0.1', options.port), Handler)
    server.socket = context.wrap_socket(server.socket, server_side=True)
    if not command:
        print('club server on https://127.0.0.1:%d' % options.port, flush=True)
        return server.serve_forever()
    threading.Thread(target=server.serve_forever, daemon=True).start()
    status = subprocess.call(command)
    server.shutdown()
    sys.exit(status)


if __name__ == '__main__':
    main()
