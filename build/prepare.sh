#!/usr/bin/env bash
# Build steps that Maven has no plugin for; run by the pom in generate-sources: Cordova from npm,
# R.java and the resource apk from aapt, the AARs' classes and the native stand-in libnb.so.
#   $1  the build directory (target); the pom copies AARs to target/aars/{main,test} before
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"

# Cordova Android 7.1.1 with its device and whitelist plugins, from the npm registry.
npm_dir="$target/npm"
mkdir -p "$npm_dir"
for spec in cordova-android@7.1.1 cordova-plugin-device@3.0.0 cordova-plugin-whitelist@1.3.5; do
  name="${spec%@*}"
  if [ ! -d "$npm_dir/$name" ]; then
    (cd "$npm_dir" && npm pack --silent "$spec" >/dev/null)
    mkdir -p "$npm_dir/$name"
    tar xzf "$npm_dir/$name-${spec#*@}.tgz" -C "$npm_dir/$name" --strip-components=1
  fi
done

# The main AARs' resources, merged with the app's, and an R class for each AAR's package.
res=(-S "$base/src/main/res")
packages=""
for aar in "$target"/aars/main/*.aar; do
  if [ -e "$aar" ] && unzip -l "$aar" 'res/*' >/dev/null 2>&1; then
    dir="$target/aar-res/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" 'res/*' AndroidManifest.xml -d "$dir"
    res+=(-S "$dir/res")
    package="$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)"
    packages="${packages:+$packages:}$package"
  fi
done

# R.java and the compiled resources (with the assets) that Robolectric loads.
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay ${packages:+--extra-packages "$packages"} \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.mcbbank.mcbapps
PROPS

# AAR classes: Maven leaves AARs off the class paths.
unpack_aar() { # $1 aar, $2 output directory
  local tmp; tmp="$(mktemp -d)"
  unzip -q -o "$1" classes.jar -d "$tmp"
  mkdir -p "$2"
  unzip -q -o "$tmp/classes.jar" -x 'META-INF/*' -d "$2"
  rm -rf "$tmp"
}
for aar in "$target"/aars/test/*.aar; do unpack_aar "$aar" "$target/aar-test-classes"; done
for aar in "$target"/aars/main/*.aar; do
  if [ -e "$aar" ]; then unpack_aar "$aar" "$target/classes"; fi
done

# The native SDK library's stand-in, for this machine's architecture.
java_home="$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")"
mkdir -p "$target/native"
gcc -shared -fPIC -O2 -Wall -I"$java_home/include" -I"$java_home/include/linux" \
  -o "$target/native/libnb.so" "$base/stubs/libnb/nb.c"
