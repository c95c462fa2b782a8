#!/usr/bin/env python3
"""Android build steps that Maven has no plugin for (run by the pom in generate-sources).

1. Unpacks each AAR that maven-dependency-plugin copied to target/aars (and target/test-aars):
   classes.jar and libs/*.jar go into target/classes (target/test-classes), META-INF/*.kotlin_module
   kept so Kotlin sees the libraries' top-level functions.
2. Filters the AARs' res/ so Debian's aapt v1 compiles it against the API 29 framework-res.apk.
3. Runs aapt over the app's res, manifest and assets with every AAR's res: R.java for the app package
   and target/resources.ap_ for Robolectric.
4. Writes an R class for each library package whose nested classes extend the app R's.
5. Writes Robolectric's test_config.properties.
"""
import os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "com.pt.android.proxy.sync"
MAX_API = 29
# Library R classes that the project's own files are (androidx.lifecycle.runtime.R$id,
# androidx.navigation.common.R$styleable).
SKIP_R = {"androidx.lifecycle.runtime", "androidx.navigation.common"}


def framework_attrs():
    cache = os.path.join(T, "framework-attrs.txt")
    if not os.path.exists(cache):
        out = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout
        names = sorted(set(re.findall(r"spec resource 0x\w+ android:attr/(\w+)", out)))
        with open(cache, "w") as f:
            f.write("\n".join(names))
    return set(open(cache).read().split())


def unpack_classes(aar, dest):
    with zipfile.ZipFile(aar) as z:
        jars = [n for n in z.namelist() if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar"))]
        for name in jars:
            path = os.path.join(T, "tmp.jar")
            with open(path, "wb") as f:
                f.write(z.read(name))
            with zipfile.ZipFile(path) as j:
                for e in j.namelist():
                    if e.endswith("/") or e.endswith("module-info.class"):
                        continue
                    if e.startswith("META-INF/") and not e.endswith(".kotlin_module"):
                        continue
                    out = os.path.join(dest, e)
                    os.makedirs(os.path.dirname(out), exist_ok=True)
                    with open(out, "wb") as f:
                        f.write(j.read(e))
            os.remove(path)
        manifest = z.read("AndroidManifest.xml").decode() if "AndroidManifest.xml" in z.namelist() else ""
        m = re.search(r'package="([^"]+)"', manifest)
        return m.group(1) if m else None


def folder_api(folder):
    for q in folder.split("-")[1:]:
        if re.fullmatch(r"v\d+", q):
            return int(q[1:])
    return 0


def filter_values(text, known, macros):
    text = re.sub(r'<macro name="[^"]+">.*?</macro>', "", text, flags=re.S)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" name="\1">\2</item>', text)

    def attr(m):
        attrs = m.group(1)
        name = re.search(r'name="android:(\w+)"', attrs)
        if not name:
            return m.group(0)
        if name.group(1) in known:
            return "<attr" + re.sub(r'\s+format="[^"]*"', "", attrs) + m.group(2)
        attrs = attrs.replace("android:", "android_")
        if "format=" not in attrs:
            attrs += ' format="float"'
        return "<attr" + attrs + m.group(2)
    text = re.sub(r'<attr\b([^>]*?)(/?>)', attr, text)

    def item(m):
        return "" if m.group(1) not in known else m.group(0)
    text = re.sub(r'<item name="android:(\w+)"[^>]*?(?:/>|>.*?</item>)', item, text, flags=re.S)
    text = re.sub(r'<item name="[^"]+"[^>]*>\?android:attr/(\w+)</item>',
                  lambda m: m.group(0) if m.group(1) in known else "", text)
    return text


def filter_xml(text, known):
    text = re.sub(r'\s+android:(\w+)="[^"]*"', lambda m: m.group(0) if m.group(1) in known else "", text)
    text = text.replace('"@id/', '"@+id/')
    return text


def filter_res(src, dest, known, macros):
    for folder in sorted(os.listdir(src)):
        if folder_api(folder) > MAX_API:
            continue
        for fname in os.listdir(os.path.join(src, folder)):
            path = os.path.join(src, folder, fname)
            out = os.path.join(dest, folder, fname)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            if not fname.endswith(".xml"):
                shutil.copyfile(path, out)
                continue
            text = open(path, encoding="utf-8").read()
            for name, value in macros.items():
                text = text.replace("@macro/" + name, value)
            text = filter_values(text, known, macros) if folder.startswith("values") else filter_xml(text, known)
            with open(out, "w", encoding="utf-8") as f:
                f.write(text)


def collect_macros(res_dirs):
    macros = {}
    for res in res_dirs:
        for folder in os.listdir(res):
            if not folder.startswith("values"):
                continue
            for fname in os.listdir(os.path.join(res, folder)):
                text = open(os.path.join(res, folder, fname), encoding="utf-8").read()
                for name, value in re.findall(r'<macro name="([^"]+)">(.*?)</macro>', text, flags=re.S):
                    macros[name] = value.strip()
    return macros


def write_library_r(packages):
    app_r = os.path.join(T, "generated-sources", "r", *APP_PACKAGE.split("."), "R.java")
    text = open(app_r).read()
    text = text.replace("public static final class", "public static class")
    with open(app_r, "w") as f:
        f.write(text)
    kinds = re.findall(r"public static class (\w+)", text)
    for pkg in sorted(packages):
        if pkg in SKIP_R or pkg == APP_PACKAGE:
            continue
        body = "".join("    public static class %s extends %s.R.%s {}\n" % (k, APP_PACKAGE, k) for k in kinds)
        out = os.path.join(T, "generated-sources", "r", *pkg.split("."), "R.java")
        os.makedirs(os.path.dirname(out), exist_ok=True)
        with open(out, "w") as f:
            f.write("package %s;\n\npublic final class R {\n%s}\n" % (pkg, body))


def main():
    known = framework_attrs()
    stamp = os.path.join(T, "aar-res.stamp")
    aars = sorted(os.listdir(os.path.join(T, "aars")))
    test_aars = sorted(os.listdir(os.path.join(T, "test-aars"))) if os.path.isdir(os.path.join(T, "test-aars")) else []
    packages = set()
    fresh = not os.path.exists(stamp) or open(stamp).read() != "\n".join(aars + test_aars)
    raw = os.path.join(T, "aar-raw")
    if fresh:
        for d in ("aar-res", "aar-raw"):
            shutil.rmtree(os.path.join(T, d), ignore_errors=True)
    for aar in aars:
        name = aar[:-4]
        if fresh:
            pkg = unpack_classes(os.path.join(T, "aars", aar), os.path.join(T, "classes"))
            with zipfile.ZipFile(os.path.join(T, "aars", aar)) as z:
                for e in z.namelist():
                    if e.startswith("res/") and not e.endswith("/"):
                        z.extract(e, os.path.join(raw, name))
            with open(os.path.join(raw, name + ".package"), "w") as f:
                f.write(pkg or "")
        pkg = open(os.path.join(raw, name + ".package")).read()
        if pkg:
            packages.add(pkg)
    if fresh:
        for aar in test_aars:
            unpack_classes(os.path.join(T, "test-aars", aar), os.path.join(T, "test-classes"))
        res_dirs = [os.path.join(raw, n, "res") for n in sorted(os.listdir(raw)) if os.path.isdir(os.path.join(raw, n, "res"))]
        macros = collect_macros(res_dirs)
        for res in res_dirs:
            filter_res(res, os.path.join(T, "aar-res", os.path.basename(os.path.dirname(res))), known, macros)
        with open(stamp, "w") as f:
            f.write("\n".join(aars + test_aars))

    gen = os.path.join(T, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(ROOT, "src/main/AndroidManifest.xml"),
           "-S", os.path.join(ROOT, "src/main/res")]
    for d in sorted(os.listdir(os.path.join(T, "aar-res"))):
        cmd += ["-S", os.path.join(T, "aar-res", d)]
    cmd += ["-A", os.path.join(ROOT, "src/main/assets"), "-I", FRAMEWORK, "-J", gen,
            "-F", os.path.join(T, "resources.ap_")]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stderr)
        sys.exit(r.returncode)
    write_library_r(packages)

    cfg = os.path.join(T, "test-classes", "com", "android", "tools")
    os.makedirs(cfg, exist_ok=True)
    with open(os.path.join(cfg, "test_config.properties"), "w") as f:
        f.write("android_resource_apk=%s\n" % os.path.join(T, "resources.ap_"))
        f.write("android_merged_manifest=%s\n" % os.path.join(ROOT, "src/main/AndroidManifest.xml"))
        f.write("android_merged_assets=%s\n" % os.path.join(ROOT, "src/main/assets"))
        f.write("android_custom_package=%s\n" % APP_PACKAGE)


if __name__ == "__main__":
    main()
