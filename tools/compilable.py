#!/usr/bin/env python3
"""Prints the main sources that don't compile yet, as pom.xml <exclude> lines: compiles the tree, drops each file
with an error, and repeats until what is left compiles. Usage: python3 tools/compilable.py [--write]"""
import os, re, subprocess, sys, tempfile
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(root)
cp = open('target/cp.txt').read().strip()
files = sorted(os.path.join(d, f) for base in ('src/main/java', 'stubs/src') if os.path.isdir(base)
               for d, _, fs in os.walk(base) for f in fs if f.endswith('.java'))
out = []
while True:
    with tempfile.TemporaryDirectory() as tmp:
        r = subprocess.run(['javac', '-encoding', 'UTF-8', '-nowarn', '-Xmaxerrs', '100000', '-d', tmp, '-cp', cp] + files,
                           capture_output=True, text=True)
    bad = set(re.findall(r'^(\S+\.java):\d+: error', r.stdout + r.stderr, re.M))
    if r.returncode == 0 or not bad:
        break
    files = [f for f in files if f not in bad]
    out += sorted(bad)
lines = ['            <exclude>%s</exclude>' % f.split('src/main/java/')[-1] for f in sorted(out) if 'src/main/java/' in f]
print('%d excluded' % len(lines))
if '--write' in sys.argv:
    pom = open('pom.xml').read()
    pom = re.sub(r'(<!-- files that don\'t compile yet; see README -->\n)(.*?)(          </excludes>)',
                 lambda m: m.group(1) + ''.join(l + '\n' for l in lines) + m.group(3), pom, flags=re.S)
    open('pom.xml', 'w').write(pom)
else:
    print('\n'.join(lines))
