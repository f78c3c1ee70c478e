#!/usr/bin/env python3
"""Keeps the resource ids that aapt makes equal to the kept src/main/java/.../R.java.

  python3 tools/resources.py pin    writes res/values/ids.xml (every @+id the layouts use)
                                    and res/values/public.xml (every defined resource at its R.java value)
  python3 tools/resources.py check  compares the R.java that aapt made in target/aapt/r with the kept one
"""
import os, re, sys
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, 'src/main/res')
KEPT = os.path.join(ROOT, 'src/main/java/com/sybeno/superidol/R.java')
MADE = os.path.join(ROOT, 'target/aapt/r/com/sybeno/superidol/R.java')
GENERATED = ('public.xml', 'ids.xml')


def read_r(path):
    values, kind = {}, None
    for line in open(path, encoding='utf-8'):
        m = re.match(r'\s*public static final class (\w+)', line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r'\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+);', line)
        if m and kind != 'styleable':
            values[(kind, m.group(1))] = m.group(2).lower()
    return values


def defined():
    """(type, xml name) of every resource under res/, and the @+id names of the layouts."""
    found, ids = set(), set()
    for folder in sorted(os.listdir(RES)):
        kind = folder.split('-')[0]
        for name in sorted(os.listdir(os.path.join(RES, folder))):
            path = os.path.join(RES, folder, name)
            if kind != 'values':
                found.add((kind, name.split('.')[0]))
                if name.endswith('.xml'):
                    ids.update(re.findall(r'@\+id/(\w+)', open(path, encoding='utf-8').read()))
                continue
            if name in GENERATED:
                continue
            for el in ET.parse(path).getroot():
                tag, rname = el.tag, el.get('name')
                if tag == 'declare-styleable':
                    for attr in el.iter('attr'):
                        if attr.get('format') or len(attr):
                            found.add(('attr', attr.get('name')))
                        for sub in attr:
                            ids.add(sub.get('name'))
                    continue
                if tag == 'attr':
                    for sub in el:
                        ids.add(sub.get('name'))
                if tag == 'item':
                    tag = el.get('type')
                if tag in ('string-array', 'integer-array'):
                    tag = 'array'
                if tag == 'id':
                    ids.add(rname)
                    continue
                found.add((tag, rname))
    return found, ids


def pin():
    kept = read_r(KEPT)
    found, ids = defined()
    found |= {('id', i) for i in ids}
    missing = sorted(f for f in found if (f[0], f[1].replace('.', '_')) not in kept)
    if missing:
        sys.exit('not in R.java (add them past the last value of their type): %s' % missing)
    with open(os.path.join(RES, 'values/ids.xml'), 'w', encoding='utf-8') as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- made by tools/resources.py pin -->\n<resources>\n')
        for i in sorted(ids):
            out.write('    <item type="id" name="%s"/>\n' % i)
        out.write('</resources>\n')
    with open(os.path.join(RES, 'values/public.xml'), 'w', encoding='utf-8') as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- made by tools/resources.py pin -->\n<resources>\n')
        for kind, name in sorted(found, key=lambda f: kept[(f[0], f[1].replace('.', '_'))]):
            out.write('    <public type="%s" name="%s" id="%s"/>\n' % (kind, name, kept[(kind, name.replace('.', '_'))]))
        out.write('</resources>\n')
    print('pinned %d resources, %d ids' % (len(found), len(ids)))


def check():
    kept, made = read_r(KEPT), read_r(MADE)
    wrong = ['%s.%s %s != %s' % (k[0], k[1], v, kept.get(k)) for k, v in sorted(made.items()) if kept.get(k) != v]
    if wrong:
        sys.exit('aapt ids differ from R.java (run tools/resources.py pin):\n  ' + '\n  '.join(wrong))
    print('resource ids: %d names agree with R.java' % len(made))


if __name__ == '__main__':
    {'pin': pin, 'check': check}[sys.argv[1] if len(sys.argv) > 1 else 'check']()
