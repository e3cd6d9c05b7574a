#!/usr/bin/env python3
"""Resource-id helper for the hand-written R classes.

  rtool.py add [--moa] [--block K] TYPE NAME...  add NAME to com.velvovel.lssypt.R (or cc.welnoro.moa.R)
      with the value the other R gives it, else a fresh value in id block K's range
  rtool.py public                                 write res/values/public.xml and ids.xml from res/ and both R
"""
import fcntl, os, re, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
LR = os.path.join(ROOT, 'src/main/java/com/velvovel/lssypt/R.java')
MR = os.path.join(ROOT, 'src/main/java/cc/welnoro/moa/R.java')
RES = os.path.join(ROOT, 'src/main/res')
TYPES = {'attr': 1, 'drawable': 2, 'layout': 3, 'anim': 4, 'xml': 5, 'raw': 6, 'array': 7, 'color': 8,
         'dimen': 9, 'string': 10, 'style': 11, 'id': 12, 'integer': 13, 'bool': 14, 'menu': 15}
DECL = re.compile(r'(?:static\s+final|final\s+static)\s+int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;')


def parse(path):
    out, cur = {}, None
    for line in open(path, encoding='utf-8'):
        m = re.search(r'static final class (\w+)', line)
        if m:
            cur = m.group(1)
            out.setdefault(cur, {})
            continue
        m = DECL.search(line)
        if m and cur:
            out[cur][m.group(1)] = int(m.group(2), 0)
    return out


def add(args):
    moa = '--moa' in args
    block = 0
    if '--block' in args:
        block = int(args[args.index('--block') + 1])
        args = args[:args.index('--block')] + args[args.index('--block') + 2:]
    args = [a for a in args if a != '--moa']
    rtype, names = args[0], args[1:]
    target, other = (MR, LR) if moa else (LR, MR)
    with open(ROOT + '/.rtool.lock', 'w') as lock:
        fcntl.flock(lock, fcntl.LOCK_EX)
        t, o = parse(target), parse(other)
        used = set(t.get(rtype, {}).values()) | set(o.get(rtype, {}).values())
        text = open(target, encoding='utf-8').read()
        for name in names:
            if name in t.get(rtype, {}):
                print('%s %s.%s = 0x%08x (already)' % (os.path.basename(os.path.dirname(target)), rtype, name, t[rtype][name]))
                continue
            if name in o.get(rtype, {}):
                val = o[rtype][name]
            else:
                val = (0x7f << 24) | (TYPES[rtype] << 16) | (0x400 + block * 0x80)
                while val in used:
                    val += 1
            used.add(val)
            line = '        public static final int %s=0x%08x;\n' % (name, val)
            m = re.search(r'static final class %s\b[^{]*\{\n' % rtype, text)
            if m:
                # insert before the closing brace of that nested class
                depth, i = 1, m.end()
                while depth:
                    c = text[i]
                    depth += (c == '{') - (c == '}')
                    i += 1
                j = text.rfind('\n', 0, i - 1) + 1
                text = text[:j] + line + text[j:]
            else:
                j = text.rstrip().rfind('}')
                text = text[:j] + '    public static final class %s {\n%s    }\n' % (rtype, line) + text[j:]
            print('%s %s.%s = 0x%08x' % ('moa' if moa else 'lssypt', rtype, name, val))
        open(target, 'w', encoding='utf-8').write(text)


def defined():
    """(type, name) of every resource res/ defines, and every @+id."""
    res, ids = set(), set()
    for d in sorted(os.listdir(RES)):
        base = d.split('-')[0]
        for f in sorted(os.listdir(os.path.join(RES, d))):
            p = os.path.join(RES, d, f)
            body = open(p, encoding='utf-8', errors='replace').read() if f.endswith('.xml') else ''
            if base == 'values':
                if f in ('public.xml', 'ids.xml'):
                    continue
                for m in re.finditer(r'<(string-array|integer-array|string|color|dimen|style|drawable|integer|bool|array|declare-styleable|attr|item)\b([^>]*)>', body):
                    tag, attrs = m.group(1), m.group(2)
                    nm = re.search(r'name="([^"]+)"', attrs)
                    if not nm or tag == 'declare-styleable':
                        continue
                    if tag == 'item':
                        ty = re.search(r'type="([^"]+)"', attrs)
                        if not ty:
                            continue
                        tag = ty.group(1)
                    tag = {'string-array': 'array', 'integer-array': 'array'}.get(tag, tag)
                    res.add((tag, nm.group(1).replace('.', '_')))
            else:
                res.add((base, os.path.splitext(os.path.splitext(f)[0])[0]))
            ids.update(re.findall(r'@\+id/(\w+)', body))
    return res, ids


def public():
    lr, mr = parse(LR), parse(MR)
    res, ids = defined()
    res |= {('id', i) for i in ids}
    missing, rows = [], []
    for rtype, name in sorted(res):
        val = lr.get(rtype, {}).get(name, mr.get(rtype, {}).get(name))
        if val is None:
            missing.append('%s/%s' % (rtype, name))
            continue
        rows.append('    <public type="%s" name="%s" id="0x%08x"/>' % (rtype, name, val))
    if missing:
        sys.exit('no R value for: ' + ' '.join(missing) + '\n(run rtool.py add TYPE NAME)')
    vals = os.path.join(RES, 'values')
    open(os.path.join(vals, 'public.xml'), 'w').write(
        '<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/rtool.py public: pins each resource to its R value. -->\n<resources>\n'
        + '\n'.join(rows) + '\n</resources>\n')
    open(os.path.join(vals, 'ids.xml'), 'w').write(
        '<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/rtool.py public. -->\n<resources>\n'
        + ''.join('    <item type="id" name="%s"/>\n' % i for i in sorted(ids)) + '</resources>\n')
    print('public.xml: %d resources, ids.xml: %d ids' % (len(rows), len(ids)))


if __name__ == '__main__':
    if len(sys.argv) > 2 and sys.argv[1] == 'add':
        add(sys.argv[2:])
    elif sys.argv[1:] == ['public']:
        public()
    else:
        sys.exit(__doc__)
