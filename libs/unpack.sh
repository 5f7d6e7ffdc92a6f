#!/usr/bin/env bash
# Unpacks every AAR that Maven copied to target/aar-files: res/ and AndroidManifest.xml stay in
# target/aars/<name>/ for aapt, the classes go to target/classes. Classes built against the old
# support library are rewritten to AndroidX first, and the Kotlin compiler plugins are rewritten for
# the unshaded compiler of kotlin-maven-plugin (target/plugins).
set -euo pipefail
cd "$(dirname "$0")/target"
jarjar="java -cp $1 org.pantsbuild.jarjar.Main"
rm -rf aars plugins; mkdir -p aars classes plugins
for f in aar-files/*.aar; do
  n=$(basename "$f" .aar)
  mkdir -p "aars/$n"
  unzip -q -o "$f" -d "aars/$n"
  if [ -f "aars/$n/classes.jar" ]; then
    if unzip -p "aars/$n/classes.jar" | grep -a -c 'android/support' >/dev/null; then
      $jarjar process ../support-to-androidx.rules "aars/$n/classes.jar" "aars/$n/classes-x.jar"
      mv "aars/$n/classes-x.jar" "aars/$n/classes.jar"
    fi
    unzip -q -o "aars/$n/classes.jar" -d classes
  fi
  for j in "aars/$n"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d classes
  done
done
echo 'rule org.jetbrains.kotlin.com.intellij.** com.intellij.@1' > plugins.rules
for p in tools/kotlin-android-extensions-*.jar tools/kotlin-parcelize-compiler-*.jar; do
  $jarjar process plugins.rules "$p" "plugins/$(basename "$p")"
done
