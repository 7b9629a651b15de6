#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin
# (copy-dependencies, useSubDirectoryPerScope) has copied every AAR dependency, transitive
# ones too, to target/aars/<scope>/<groupId>.<artifactId>-<version>.aar.
#  0. rewrites the kotlin-android-extensions compiler plugin for kotlin-maven-plugin's
#     non-embeddable compiler (see UnshadeKotlinPlugin.java);
#  1. extracts each AAR to target/aars/<scope>/<name>/ and unzips the classes.jar (and
#     libs/*.jar) of all compile/provided/runtime AARs into target/classes (the one class path
#     directory Maven gives every compiler and the tests), and merges those of test-scoped AARs
#     into target/android-libs/aar-test-classes.jar (surefire additionalClasspathElements);
#  2. runs Debian's aapt (v1) over the app's res plus every non-test AAR's res, writing
#     R.java for the app package and for each library package that has resources, and the
#     compiled resource apk that Robolectric loads (target/android/resources.ap_).
# Usage: android-prepare.sh <project basedir> <project build directory> <java.home> [<extra R packages, colon-separated>]
set -euo pipefail
basedir=$1
target=$2
java_home=${3:-${JAVA_HOME:-/usr/lib/jvm/default-java}}
app_pkgs=${4:-}
manifest=$basedir/src/main/AndroidManifest.xml
aars=$target/aars
libs=$target/android-libs
out=$target/android
gen=$target/generated-sources/r
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework not found: apt-get install -y android-framework-res" >&2; exit 1; }
mkdir -p "$out/assets" "$gen" "$libs"

# 0. kotlin-android-extensions for the plain kotlin-compiler
kp=$target/kotlin-plugins
if [ ! -f "$kp/kotlin-android-extensions-unshaded.jar" ] || [ "$kp/kotlin-android-extensions.jar" -nt "$kp/kotlin-android-extensions-unshaded.jar" ]; then
  "$java_home/bin/java" -cp "$kp/asm.jar:$kp/asm-tree.jar:$kp/asm-commons.jar" "$basedir/tools/UnshadeKotlinPlugin.java" \
    "$kp/kotlin-android-extensions.jar" "$kp/kotlin-android-extensions-unshaded.jar"
fi

# 1. extract the AARs and merge their classes
main_dirs=()
main_jars=()
test_jars=()
for scope in compile provided runtime system test; do
  [ -d "$aars/$scope" ] || continue
  for aar in "$aars/$scope"/*.aar; do
    [ -f "$aar" ] || continue
    d=${aar%.aar}
    if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
      rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"; touch "$d"
    fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      if [ "$scope" = test ]; then test_jars+=("$j"); else main_jars+=("$j"); fi
    done
    [ "$scope" = test ] || main_dirs+=("$d")
  done
done

merge() { # <out jar> <jar>...   rebuilt when missing, a stand-in (no marker) or older than an input
  local dest=$1; shift
  local stamp=META-INF/android-prepare.merged j fresh=1
  if [ -f "$dest" ] && unzip -l "$dest" "$stamp" >/dev/null 2>&1; then
    for j in "$@"; do [ "$j" -nt "$dest" ] && fresh=0; done
  else
    fresh=0
  fi
  [ $fresh = 1 ] && return 0
  local stage=$dest.d
  rm -rf "$stage"; mkdir -p "$stage/META-INF"
  for j in "$@"; do unzip -qo "$j" -d "$stage"; done
  rm -f "$stage/META-INF/MANIFEST.MF"; : > "$stage/$stamp"
  rm -f "$dest"; "$java_home/bin/jar" cfM "$dest" -C "$stage" .
  rm -rf "$stage"
}
# main AAR classes straight into target/classes (again only when an AAR changed)
classes=$target/classes
stamp=$classes/META-INF/android-prepare.aar-classes
# the stamp lists the jars it was made from, so an added AAR is unzipped too
jars=$(printf '%s\n' "${main_jars[@]}")
fresh=1; [ -f "$stamp" ] && [ "$(cat "$stamp")" = "$jars" ] || fresh=0
for j in "${main_jars[@]}"; do [ $fresh = 1 ] && [ "$j" -nt "$stamp" ] && fresh=0; done
if [ $fresh = 0 ]; then
  for j in "${main_jars[@]}"; do unzip -qo "$j" -d "$classes"; done
  mkdir -p "$classes/META-INF"; printf '%s' "$jars" > "$stamp"
fi
merge "$libs/aar-test-classes.jar" "${test_jars[@]}"

# 2. resources: the app's res first (aapt: the first -S that has a resource wins), then the AARs'
res_args=(-S "$basedir/src/main/res")
asset_args=()
[ -d "$basedir/src/main/assets" ] && asset_args+=(-A "$basedir/src/main/assets")
pkgs=()
for d in "${main_dirs[@]}"; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  if [ -d "$d/assets" ] && [ -n "$(ls -A "$d/assets")" ]; then asset_args+=(-A "$d/assets"); fi
  # a library whose R.txt lists resources gets its own R class (package from its manifest)
  if [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done
# the R packages that the tree's own code imports (one resource set, one set of ids)
[ -n "$app_pkgs" ] && pkgs+=(${app_pkgs//:/ })
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

mkdir -p "$target/tmp"
set -x
aapt package -f -m \
  --auto-add-overlay \
  -M "$manifest" \
  -I "$framework" \
  "${res_args[@]}" \
  "${asset_args[@]}" \
  --extra-packages "$extra" \
  -J "$gen" \
  -F "$out/resources.ap_"
