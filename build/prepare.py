#!/usr/bin/env python3
"""Build step run by the pom (generate-sources): unpacks the AAR libraries, makes their resources
readable by Debian's aapt (aapt1), runs aapt over the app and library resources, writes the R classes,
the resource apk and Robolectric's test_config.properties, and copies the sources that the build
compiles (all of src/main/java less the files named in left-out.txt, and the stand-ins of
stubs/java) to target/src-build.

usage: prepare.py BASEDIR [BUILDDIR [LEFT_OUT_FILE]]
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

BASE = os.path.abspath(sys.argv[1])
T = os.path.abspath(sys.argv[2]) if len(sys.argv) > 2 else os.path.join(BASE, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'com.zalvono.dsmail'
SRC = os.path.join(BASE, 'src/main/java')
SRC_BUILD = os.path.join(T, 'src-build')
STUBS = os.path.join(BASE, 'stubs/java')
# Packages whose hand-written R.java stays out of the build: aapt's copy of their R is generated.
R_PACKAGES = {'com.zalvono.sylib.utilities', 'com.zalvono.sylibx.gdprhelper', 'com.zalvono.sylibx.applog.ui'}
LEFT_OUT = os.path.abspath(sys.argv[3]) if len(sys.argv) > 3 else os.path.join(BASE, 'left-out.txt')


def unpack(aar_dir, aars_out, classes_out):
    names = []
    if not os.path.isdir(aar_dir):
        return names
    for f in sorted(os.listdir(aar_dir)):
        if not f.endswith('.aar'):
            continue
        name = f[:-4]
        out = os.path.join(aars_out, name)
        with zipfile.ZipFile(os.path.join(aar_dir, f)) as z:
            z.extractall(out)
        jars = [os.path.join(out, 'classes.jar')]
        libs = os.path.join(out, 'libs')
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith('.jar')]
        for j in jars:
            if os.path.exists(j):
                with zipfile.ZipFile(j) as z:
                    for m in z.namelist():
                        if m.endswith('/') or m.upper().startswith('META-INF/MANIFEST'):
                            continue
                        z.extract(m, classes_out)
        names.append(name)
    return names


def framework_attrs():
    cache = os.path.join(T, 'aapt-work', 'framework-attrs.txt')
    if not os.path.exists(cache):
        out = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True,
                             text=True).stdout
        names = sorted(set(re.findall(r'spec resource 0x0101[0-9a-f]{4} android:attr/(\w+)', out)))
        os.makedirs(os.path.dirname(cache), exist_ok=True)
        with open(cache, 'w') as fh:
            fh.write('\n'.join(names))
    with open(cache) as fh:
        return set(fh.read().split())


HIGH_QUALIFIER = re.compile(r'-v(3[0-9]|[4-9][0-9]|[1-9][0-9][0-9]+)$')


def fix_library_res(res, known, macros):
    """The two generic filters (API 30+ folders and unknown android: attrs) and the aapt2-only
    syntax rewrites, each with the same meaning as the original."""
    for d in list(os.listdir(res)):
        if HIGH_QUALIFIER.search(d):
            shutil.rmtree(os.path.join(res, d))
    for d in os.listdir(res):
        folder = os.path.join(res, d)
        for f in os.listdir(folder):
            if not f.endswith('.xml'):
                continue
            p = os.path.join(folder, f)
            with open(p, encoding='utf-8') as fh:
                s = fh.read()
            o = s
            unknown = lambda n: n not in known
            if d.startswith('values'):
                s = re.sub(r'<item\s+name="android:(\w+)"[^>]*>.*?</item>\s*',
                           lambda m: '' if unknown(m.group(1)) else m.group(0), s, flags=re.S)
                s = re.sub(r'<attr\s+name="android:(\w+)"\s*/>',
                           lambda m: ('<attr name="android_%s" format="reference|string|color|'
                                      'dimension|boolean|integer|float|fraction"/>' % m.group(1))
                           if unknown(m.group(1)) else m.group(0), s)
                s = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
                s = re.sub(r'<attr\s+format="[^"]*"\s+name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', s)
                s = re.sub(r'<attr\s+name="(android:[^"]+)"\s+format="[^"]*"\s*/>', r'<attr name="\1"/>', s)
                s = re.sub(r'<dimen\s+name="([^"]+)">([0-9.]+%)</dimen>',
                           r'<item name="\1" type="dimen" format="fraction">\2</item>', s)
                for m in re.finditer(r'<macro\s+name="([^"]+)">([^<]*)</macro>', s):
                    macros[m.group(1)] = m.group(2)
                s = re.sub(r'\s*<macro\s+name="[^"]+">[^<]*</macro>', '', s)
            else:
                s = re.sub(r'\s+android:(\w+)="[^"]*"',
                           lambda m: '' if unknown(m.group(1)) else m.group(0), s)
                s = s.replace('"@id/', '"@+id/')
            if s != o:
                with open(p, 'w', encoding='utf-8') as fh:
                    fh.write(s)


def expand_macros(res_dirs, macros):
    if not macros:
        return
    pat = re.compile(r'@macro/([\w.]+)')
    for res in res_dirs:
        for root, _, files in os.walk(res):
            for f in files:
                if not f.endswith('.xml'):
                    continue
                p = os.path.join(root, f)
                with open(p, encoding='utf-8') as fh:
                    s = fh.read()
                if '@macro/' not in s:
                    continue
                for _ in range(5):
                    s = pat.sub(lambda m: macros.get(m.group(1), m.group(0)), s)
                with open(p, 'w', encoding='utf-8') as fh:
                    fh.write(s)


def manifest_package(path):
    with open(path, encoding='utf-8') as fh:
        s = re.sub(r'<!--.*?-->', '', fh.read(), flags=re.S)
    m = re.search(r'package="([^"]+)"', s)
    return m.group(1) if m else None


def left_out():
    names = set()
    if os.path.exists(LEFT_OUT):
        with open(LEFT_OUT, encoding='utf-8') as fh:
            for line in fh:
                line = line.split('#', 1)[0].strip()
                if line:
                    names.add(line)
    return names


def copy_sources():
    skip = left_out()
    if os.path.isdir(SRC_BUILD):
        shutil.rmtree(SRC_BUILD)
    for src_root in (SRC, STUBS):
        copy_tree(src_root, skip)


def copy_tree(src_root, skip):
    for root, _, files in os.walk(src_root):
        for f in files:
            src = os.path.join(root, f)
            rel = os.path.relpath(src, BASE)
            if rel in skip:
                continue
            dst = os.path.join(SRC_BUILD, os.path.relpath(src, src_root))
            os.makedirs(os.path.dirname(dst), exist_ok=True)
            shutil.copy2(src, dst)


def r_packages_of_sources():
    """The R packages that the compiled sources name, other than the app's own."""
    pkgs = set()
    for root, _, files in os.walk(SRC_BUILD):
        for f in files:
            with open(os.path.join(root, f), encoding='utf-8', errors='replace') as fh:
                s = fh.read()
            pkgs.update(re.findall(r'\b((?:com\.zalvono|androidx|com\.google)[\w.]*?)\.R\b(?!\w)', s))
            m = re.search(r'^\s*package\s+([\w.]+)', s, re.M)
            if m and re.search(r'(?<![\w.])R\.(?:id|string|layout|drawable|color|dimen|style|attr|'
                               r'styleable|array|menu|xml|plurals|integer|bool|anim|raw|font)\b', s) \
                    and not re.search(r'^\s*import\s+[\w.]+\.R\b', s, re.M):
                pkgs.add(m.group(1))
    pkgs.discard(APP_PACKAGE)
    return {p for p in pkgs if not p.startswith('android')}


def main():
    # Classes are unpacked and compiled anew each build, so that no class of a file that has
    # gone onto left-out.txt survives from an earlier build.
    for d in ('aars', 'aars-test', 'generated-sources/aapt', 'src-build', 'classes', 'test-classes'):
        shutil.rmtree(os.path.join(T, d), ignore_errors=True)
    classes = os.path.join(T, 'classes')
    os.makedirs(classes, exist_ok=True)
    os.makedirs(os.path.join(T, 'test-classes'), exist_ok=True)
    aars = unpack(os.path.join(T, 'aar/main'), os.path.join(T, 'aars'), classes)
    unpack(os.path.join(T, 'aar/test'), os.path.join(T, 'aars-test'), os.path.join(T, 'test-classes'))

    known = framework_attrs()
    macros = {}
    res_dirs, packages = [], set()
    for name in aars:
        d = os.path.join(T, 'aars', name)
        res = os.path.join(d, 'res')
        rtxt = os.path.join(d, 'R.txt')
        if os.path.isdir(res):
            fix_library_res(res, known, macros)
            res_dirs.append(res)
        if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
            pkg = manifest_package(os.path.join(d, 'AndroidManifest.xml'))
            if pkg:
                packages.add(pkg)
    expand_macros(res_dirs, macros)

    copy_sources()
    packages |= r_packages_of_sources() | R_PACKAGES

    gen = os.path.join(T, 'generated-sources/aapt')
    work = os.path.join(T, 'aapt-work')
    os.makedirs(gen, exist_ok=True)
    os.makedirs(work, exist_ok=True)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', os.path.join(BASE, 'src/main/AndroidManifest.xml'),
           '-S', os.path.join(BASE, 'src/main/res')]
    for r in res_dirs:
        cmd += ['-S', r]
    cmd += ['-I', FRAMEWORK, '-J', gen, '--output-text-symbols', work,
            '-F', os.path.join(T, 'resources.ap_')]
    assets = os.path.join(BASE, 'src/main/assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    r = subprocess.run(cmd)
    if r.returncode != 0:
        sys.exit('aapt failed')

    # One full R for the app; every other R package names the app's fields by inheritance.
    app_r = os.path.join(gen, *APP_PACKAGE.split('.'), 'R.java')
    with open(app_r, encoding='utf-8') as fh:
        s = fh.read()
    s = s.replace('public static final class ', 'public static class ')
    with open(app_r, 'w', encoding='utf-8') as fh:
        fh.write(s)
    types = re.findall(r'public static class (\w+) \{', s)
    for pkg in sorted(packages):
        p = os.path.join(gen, *pkg.split('.'), 'R.java')
        os.makedirs(os.path.dirname(p), exist_ok=True)
        body = ''.join('    public static final class %s extends %s.R.%s {}\n' % (t, APP_PACKAGE, t)
                       for t in types)
        with open(p, 'w', encoding='utf-8') as fh:
            fh.write('package %s;\n\npublic final class R {\n%s}\n' % (pkg, body))

    cfg = os.path.join(T, 'test-classes/com/android/tools')
    os.makedirs(cfg, exist_ok=True)
    with open(os.path.join(cfg, 'test_config.properties'), 'w') as fh:
        fh.write('android_merged_manifest=%s\n' % os.path.join(BASE, 'src/main/AndroidManifest.xml'))
        fh.write('android_resource_apk=%s\n' % os.path.join(T, 'resources.ap_'))
        fh.write('android_custom_package=%s\n' % APP_PACKAGE)


if __name__ == '__main__':
    main()
