#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied, puts their
# classes on the class paths (test-only AARs on the test one) and links the app's and the AARs'
# resources with aapt into target/resources.ap_, which Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar gen && mkdir -p aar gen classes test-classes
res=() packages=()
for f in aars/*.aar aars-test/*.aar; do
  d=aar/$(basename "$f" .aar)
  [ -d "$d" ] && continue
  unzip -qo "$f" -d "$d"
  out=classes; [[ $f == aars-test/* ]] && out=test-classes
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
  if [ -d "$d/res" ]; then
    # aapt v1 reads no <id name="x"/>, and the framework it links against lacks android:lStar.
    find "$d/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e '/<attr name="android:lStar"/d' {} +
    res+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J gen -F resources.ap_
# The committed R.java is the app's R; the libraries' R classes are compiled here.
rm -r gen/com/example/elefantitomatematico
javac -nowarn -d classes $(find gen -name R.java)
