#!/bin/bash
# Build step run by Maven (antrun, generate-sources), from the project root:
#  1. unpacks each AAR of target/aar-files into target/aar/<name>/ and its jars' classes into target/classes;
#  2. makes R for the app and every library, and target/resources.ap_, with Debian's aapt;
#  3. copies src/main/java and stubs/ (their sources; stubs/<part>/<path> as <path>), less pending-sources.txt,
#     into target/built-src.
set -euo pipefail
FRAMEWORK_RES="$1"
T=target
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r"

for aar in "$T"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  [ -d "$dir" ] && continue
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -qo "$jar" -d "$T/classes" -x 'META-INF/*'
    unzip -qo "$jar" 'META-INF/*.kotlin_module' -d "$T/classes" 2>/dev/null || true
  done
  # Debian's aapt (Android 10) reads the library resources only after these mends
  if [ -d "$dir/res" ]; then
    rm -rf "$dir"/res/values-v3[1-9]* "$dir"/res/*-v3[1-9]
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr [^>]*name="android:[^"]*")\s+format="[^"]*"#\1#g' \
      -e 's#(<attr [^>]*)format="[^"]*"([^>]*name="android:[^"]*")#\1\2#g' {} +
    find "$dir/res" -name '*.xml' -path '*layout*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
  fi
done

res_args=() packages=()
for dir in "$T"/aar/*/; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  "${assets[@]}" -I "$FRAMEWORK_RES" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "$extra"

rm -rf "$T/built-src"
mkdir -p "$T/built-src"
pending=()
[ -f pending-sources.txt ] && mapfile -t pending < <(grep -v '^\s*#' pending-sources.txt | sed -e 's/\s.*//' -e '/^$/d')
for root in src/main/java stubs; do
  [ -d "$root" ] || continue
  (cd "$root" && find . -name '*.kt' -o -name '*.java') | sed 's#^\./##' | while read -r f; do
    case " ${pending[*]-} " in *" $root/$f "*) continue ;; esac
    to="$f"
    [ "$root" = stubs ] && to="${f#*/}"
    mkdir -p "$T/built-src/$(dirname "$to")"
    cp "$root/$f" "$T/built-src/$to"
  done
done
