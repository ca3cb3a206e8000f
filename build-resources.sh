#!/usr/bin/env bash
# Unpacks the AARs' classes.jar into the class folders and makes R and the resource apk with aapt.
set -euo pipefail
cd "$(dirname "$0")"
t=target; res=(); pkgs=()
mkdir -p $t/classes $t/test-classes $t/generated-sources/r $t/android $t/aar/x
for dir in main test; do
  out=$t/classes; [ $dir = test ] && out=$t/test-classes
  for aar in $t/aar/$dir/*.aar; do
    [ -e "$aar" ] || continue
    x=$t/aar/x/$(basename "$aar" .aar); rm -rf "$x"; unzip -qo "$aar" -d "$x"
    [ -f "$x/classes.jar" ] && unzip -qo "$x/classes.jar" -d $out
    if [ $dir = main ]; then
      [ -d "$x/res" ] && res+=(-S "$x/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I "$1" -J $t/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/android/resources.ap_
