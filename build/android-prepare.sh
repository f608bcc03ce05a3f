#!/usr/bin/env bash
# Turns the AAR files that Maven copied into target/aar-files{,-test} into something javac, kotlinc,
# aapt and Robolectric can use:
#   - each AAR unpacked into target/aar/<name>/
#   - classes.jar + libs/*.jar of compile/runtime AARs merged into target/classes,
#     those of test-only AARs (androidx.test:monitor, from Robolectric) into target/test-classes
#   - aapt (Debian, API-29 framework-res) links app res + every AAR res/ into target/resources.ap_
#     and writes R.java for the app package and for every AAR package that has resources
#   - target/test-classes/com/android/tools/test_config.properties for Robolectric
# Usage: android-prepare.sh <basedir> <app package> [bundled library packages, colon-separated]
#   (the bundled libraries keep their resources in the app's res/: aapt writes their R in full)
set -euo pipefail
base=$1; pkg=$2; bundled=${3:-}
aapt=${AAPT:-/usr/bin/aapt}
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
t=$base/target
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"

# AARs are built by aapt2, which accepts a few things aapt (v1) rejects; rewrite them:
#  <id name="x"/>                       -> <item type="id" name="x"/>
#  <attr format="f" name="android:y"/>  -> <attr name="android:y"/>  (aapt1: "already been defined")
aapt1_fixups() {
  [ -d "$1/res" ] || return 0
  find "$1/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g'
  # aapt1 hands out ids file by file, so "@id/x" before the "@+id/x" that declares it fails: use @+id
  find "$1/res" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
}

# unzip is much faster than one JVM per archive; fall back to the JDK's jar tool
if command -v unzip >/dev/null; then x() { unzip -qo "$1" -d "$2"; }; else x() { (cd "$2" && jar xf "$1"); }; fi

unpack() { # $1 = aar file, $2 = where its classes go
  local aar=$1 dest=$2 d
  d=$t/aar/$(basename "$aar" .aar)
  if [ ! -f "$d/.done" ] || [ "$aar" -nt "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"
    x "$aar" "$d"
    aapt1_fixups "$d"
    touch "$d/.done"
  fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    x "$j" "$dest"
  done
  rm -rf "$dest/META-INF/"*.SF "$dest/META-INF/"*.RSA "$dest/META-INF/"*.DSA "$dest/module-info.class"
}

main_aars=()
for a in "$t"/aar-files/*.aar; do [ -e "$a" ] && { main_aars+=("$a"); unpack "$a" "$t/classes"; }; done
for a in "$t"/aar-files-test/*.aar; do
  [ -e "$a" ] || continue
  [ -e "$t/aar-files/$(basename "$a")" ] && continue
  unpack "$a" "$t/test-classes"
done

# R.java for a library package: only the library's own symbols (from its R.txt), with the
# final values aapt gave them in the app (target/R.txt); non-final fields, as AGP does.
gen_lib_r() { # $1 = library R.txt, $2 = package
  local out=$t/generated-sources/r/${2//.//}/R.java
  mkdir -p "$(dirname "$out")"
  awk -v pkg="$2" '
    FNR == NR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); kind[k] = $1; val[k] = v; next }
    { k = $2 " " $3; if (!(k in val) || seen[k]++) next
      body[$2] = body[$2] "    public static " kind[k] " " $3 " = " val[k] ";\n" }
    END { printf "package %s;\n\npublic final class R {\n  private R() {}\n", pkg
          for (ty in body) printf "  public static final class %s {\n    private %s() {}\n%s  }\n", ty, ty, body[ty]
          print "}" }' "$t/R.txt" "$1" > "$out"
}

res_args=(-S "$base/src/main/res")
lib_r=()   # "R.txt package" pairs
extra=()   # packages of AARs with res/ but no R.txt: let aapt write their (full) R
for a in "${main_aars[@]}"; do
  d=$t/aar/$(basename "$a" .aar)
  # an AAR with an empty R.txt has no resources (at most an empty values.xml): nothing to link
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && ! { [ -e "$d/R.txt" ] && [ ! -s "$d/R.txt" ]; }; then
    res_args+=(-S "$d/res")
    p=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*[[:space:]]package="\([^"]*\)".*/\1/p')
    [ -n "$p" ] || continue
    if [ -s "$d/R.txt" ]; then lib_r+=("$d/R.txt $p"); else extra+=("$p"); fi
  fi
done
[ -n "$bundled" ] && extra+=(${bundled//:/ })
extra_pkgs=$(IFS=:; echo "${extra[*]}")

asset_args=()
[ -d "$base/src/main/assets" ] && asset_args=(-A "$base/src/main/assets")

rm -rf "$t/generated-sources/r"; mkdir -p "$t/generated-sources/r"
"$aapt" package -f -m --auto-add-overlay --no-version-vectors --no-crunch \
  -M "$base/src/main/AndroidManifest.xml" \
  -I "$framework" \
  -J "$t/generated-sources/r" \
  -F "$t/resources.ap_" \
  --custom-package "$pkg" \
  ${extra_pkgs:+--extra-packages "$extra_pkgs"} \
  --output-text-symbols "$t" \
  "${res_args[@]}" "${asset_args[@]}"

declare -A done_pkg=([$pkg]=1)
for e in "${lib_r[@]}"; do
  p=${e##* }; [ -n "${done_pkg[$p]:-}" ] && continue; done_pkg[$p]=1   # two AARs, one package: first wins
  gen_lib_r "${e% *}" "$p"
done

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=$pkg
PROPS
echo "android-prepare: ${#main_aars[@]} AARs; R for $pkg, ${#lib_r[@]} library packages from R.txt, ${#extra[@]} via --extra-packages"
