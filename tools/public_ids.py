#!/usr/bin/env python3
"""Writes values/public.xml and values/ids.xml under the folder given (the build gives target/generated-res),
so that aapt gives each resource of src/main/res the number that R.java gives it.
Every R.id is declared; other types are listed only where src/main/res has them."""
import os, re, sys
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
R_JAVA = os.path.join(ROOT, 'src/main/java/com/talretix/lynknpro/R.java')
RES = os.path.join(ROOT, 'src/main/res')

def r_ids():
    ids, kind = {}, None
    for line in open(R_JAVA, encoding='utf-8'):
        m = re.match(r'\s*public static final class (\w+)', line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r'\s*public static final int (\w+) = (-?\d+);', line)
        if m and kind != 'styleable':
            ids.setdefault(kind, {})[m.group(1)] = int(m.group(2))
    return ids

VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style',
              'array': 'array', 'string-array': 'array', 'integer-array': 'array',
              'attr': 'attr', 'bool': 'bool', 'integer': 'integer'}

def present():
    found = set()
    for folder in sorted(os.listdir(RES)):
        kind = folder.split('-')[0]
        path = os.path.join(RES, folder)
        for name in sorted(os.listdir(path)):
            if kind != 'values':
                found.add((kind, name.split('.')[0]))
                continue
            for el in ET.parse(os.path.join(path, name)).getroot().iter():
                tag = el.get('type') if el.tag == 'item' else VALUE_TAGS.get(el.tag)
                if tag and el.get('name') and not el.get('name').startswith('android:'):
                    found.add((tag, el.get('name')))
    return found

def main():
    out = os.path.join(sys.argv[1], 'values')
    os.makedirs(out, exist_ok=True)
    ids = r_ids()
    rows = [(kind, name) for kind, name in present() if kind != 'id']
    rows += [('id', name) for name in ids.get('id', {})]
    public, missing = [], []
    for kind, name in sorted(set(rows)):
        num = ids.get(kind, {}).get(name.replace('.', '_'))
        if num is None:
            missing.append(f'{kind}/{name}')
        else:
            public.append(f'    <public type="{kind}" name="{name}" id="0x{num:08x}"/>')
    if missing:
        sys.exit('not in R.java: ' + ', '.join(missing))
    with open(os.path.join(out, 'public.xml'), 'w', encoding='utf-8') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + '\n'.join(public) + '\n</resources>\n')
    with open(os.path.join(out, 'ids.xml'), 'w', encoding='utf-8') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' +
                ''.join(f'    <item type="id" name="{n}"/>\n' for n in sorted(ids.get('id', {}))) + '</resources>\n')

main()
