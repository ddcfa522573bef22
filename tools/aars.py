#!/usr/bin/env python3
"""Unpacks the AAR dependencies and builds the Android resources (run by Maven in generate-sources).

Classes of runtime AARs go to target/classes, of test-only AARs to target/test-classes; every runtime AAR's res/
goes to aapt after the app's own res/, which writes R.java (app and library packages) and target/app.ap_;
Robolectric finds both through com/android/tools/test_config.properties.
"""
import io, os, re, shutil, subprocess, sys, zipfile

base = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else '.')
target, gen = os.path.join(base, 'target'), sys.argv[2]
unpacked = os.path.join(target, 'aar', 'res')
shutil.rmtree(unpacked, ignore_errors=True)
manifest = os.path.join(base, 'src/main/AndroidManifest.xml')


def aars(scope):
    d = os.path.join(target, 'aar', scope)
    return sorted(f for f in os.listdir(d) if f.endswith('.aar')) if os.path.isdir(d) else []


main = aars('main')
res_dirs, packages = [], []
for scope, names in (('main', main), ('test', [a for a in aars('test') if a not in main])):
    out = os.path.join(target, 'classes' if scope == 'main' else 'test-classes')
    for name in names:
        with zipfile.ZipFile(os.path.join(target, 'aar', scope, name)) as aar:
            for entry in aar.namelist():
                if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                    zipfile.ZipFile(io.BytesIO(aar.read(entry))).extractall(out)
            if scope != 'main':
                continue
            files = [e for e in aar.namelist() if e.startswith('res/') and not e.endswith('/')]
            if files:
                dest = os.path.join(unpacked, name[:-4])
                for entry in files:
                    path = os.path.join(dest, entry[4:])
                    os.makedirs(os.path.dirname(path), exist_ok=True)
                    data = aar.read(entry)
                    if entry.startswith('res/values') and entry.endswith('.xml'):
                        data = re.sub(rb'<id name=("[^"]*")\s*/>', rb'<item type="id" name=\1/>', data)
                    with open(path, 'wb') as f:
                        f.write(data)
                res_dirs.append(dest)
            if 'R.txt' in aar.namelist() and aar.read('R.txt').strip():
                packages.append(re.search(rb'package="([^"]+)"', aar.read('AndroidManifest.xml')).group(1).decode())

os.makedirs(gen, exist_ok=True)
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest,
       '-I', '/usr/share/android-framework-res/framework-res.apk', '-S', os.path.join(base, 'src/main/res')]
for d in res_dirs:
    cmd += ['-S', d]
if os.path.isdir(os.path.join(base, 'src/main/assets')):
    cmd += ['-A', os.path.join(base, 'src/main/assets')]
cmd += ['-J', gen, '--extra-packages', ':'.join(packages), '-F', os.path.join(target, 'app.ap_')]
subprocess.run(cmd, check=True)

config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w') as f:
    f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\n' % (manifest, os.path.join(target, 'app.ap_')))
