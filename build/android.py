#!/usr/bin/env python3
"""Android build steps that Maven has no plugin for.

unpack TARGET             unzip TARGET/aars/*.aar: classes into TARGET/classes, res folders into
                          TARGET/aar-res/<aar>/res (aapt v1 names), manifest packages into
                          TARGET/aar-res/packages.txt; TARGET/test-aars/*.aar into TARGET/test-classes.
aapt DEPS SRC_MAIN OUT    compile SRC_MAIN/res (first), every AAR's res and the manifest, then
                          SRC_MAIN/assets, into OUT/app.ap_, with R.java for the app and each AAR package
                          under OUT/generated-sources/r.
"""
import os, re, shutil, subprocess, sys, zipfile

FRAMEWORK_RES = '/usr/share/android-framework-res/framework-res.apk'


def extract_jar(data, into):
    with zipfile.ZipFile(data) as jar:
        for entry in jar.namelist():
            # META-INF keeps the .kotlin_module files that Kotlin needs to find top-level functions.
            if not entry.endswith('/') and entry != 'META-INF/MANIFEST.MF':
                jar.extract(entry, into)


def unpack(target):
    res_root = os.path.join(target, 'aar-res')
    shutil.rmtree(res_root, ignore_errors=True)
    os.makedirs(res_root)
    packages = []
    for folder, classes in (('aars', 'classes'), ('test-aars', 'test-classes')):
        source = os.path.join(target, folder)
        for name in sorted(os.listdir(source)) if os.path.isdir(source) else []:
            with zipfile.ZipFile(os.path.join(source, name)) as aar:
                for entry in aar.namelist():
                    if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                        extract_jar(aar.open(entry), os.path.join(target, classes))
                res = [e for e in aar.namelist() if e.startswith('res/') and not e.endswith('/')]
                if folder == 'aars' and res:
                    into = os.path.join(res_root, name[:-4])
                    for entry in res:
                        aar.extract(entry, into)
                    package = re.search(r'package="([^"]+)"', aar.read('AndroidManifest.xml').decode()).group(1)
                    packages.append(name[:-4] + ' ' + package)
    # aapt v1 rejects <id name="x"/> in values files.
    for folder, _, files in os.walk(res_root):
        for file in files:
            path = os.path.join(folder, file)
            if os.path.basename(folder).startswith('values') and file.endswith('.xml'):
                text = open(path, encoding='utf-8').read()
                fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                if fixed != text:
                    open(path, 'w', encoding='utf-8').write(fixed)
    with open(os.path.join(res_root, 'packages.txt'), 'w') as out:
        out.write('\n'.join(packages) + '\n')


def aapt(deps, src_main, out):
    res_root = os.path.join(deps, 'aar-res')
    lines = [l.split() for l in open(os.path.join(res_root, 'packages.txt')) if l.strip()]
    generated = os.path.join(out, 'generated-sources', 'r')
    shutil.rmtree(generated, ignore_errors=True)
    os.makedirs(generated)
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-crunch',
               '-M', os.path.join(src_main, 'AndroidManifest.xml'), '-I', FRAMEWORK_RES,
               '-S', os.path.join(src_main, 'res')]
    for name, _ in lines:
        command += ['-S', os.path.join(res_root, name, 'res')]
    apk = os.path.join(out, 'app.ap_')
    command += ['-J', generated, '-F', apk, '--extra-packages', ':'.join(sorted({package for _, package in lines}))]
    subprocess.run(command, check=True)
    # aapt v1 refuses asset names with quotes (two reading texts have them): zip the assets in itself.
    assets = os.path.join(src_main, 'assets')
    with zipfile.ZipFile(apk, 'a') as archive:
        for folder, _, files in os.walk(assets):
            for file in files:
                path = os.path.join(folder, file)
                archive.write(path, 'assets/' + os.path.relpath(path, assets))


if __name__ == '__main__':
    if sys.argv[1] == 'unpack':
        unpack(sys.argv[2])
    else:
        aapt(*sys.argv[2:5])
