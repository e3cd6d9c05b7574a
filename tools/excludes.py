#!/usr/bin/env python3
"""Finds the source files that don't compile yet (and those that need them) and writes them into
pom.xml's maven-compiler-plugin <excludes>. Needs target/classpath.txt:
  mvn -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt"""
import os, re, subprocess, sys, tempfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
ROOTS = ['src/main/java', 'stubs']
os.chdir(ROOT)
cp = open('target/classpath.txt').read().strip()
files = {}
for r in ROOTS:
    for d, _, fs in os.walk(r):
        for f in fs:
            if f.endswith('.java'):
                p = os.path.join(d, f)
                files[p] = os.path.relpath(p, r)
excluded = set()
while True:
    srcs = [p for p in files if p not in excluded]
    with tempfile.TemporaryDirectory() as out:
        lst = os.path.join(out, 'srcs')
        open(lst, 'w').write('\n'.join(srcs))
        res = subprocess.run(['javac', '-nowarn', '-Xmaxerrs', '100000', '-encoding', 'UTF-8', '-proc:none',
                              '-d', out, '-cp', cp, '@' + lst], capture_output=True, text=True)
    bad = {m for m in re.findall(r'^(\S+\.java):\d+: error', res.stderr, re.M)}
    if not bad:
        break
    excluded |= bad
    print('excluding %d more (%d)' % (len(bad), len(excluded)), file=sys.stderr)
pats = sorted(files[p] for p in excluded)
pom = open('pom.xml').read()
body = ''.join('            <exclude>%s</exclude>\n' % p for p in pats)
pom = re.sub(r'(<excludes>\n)(.*?)(\s*</excludes>)', lambda m: m.group(1) + body.rstrip('\n') + m.group(3), pom, flags=re.S)
open('pom.xml', 'w').write(pom)
print('%d of %d files excluded' % (len(pats), len(files)))
for p in pats:
    print('  ' + p)
