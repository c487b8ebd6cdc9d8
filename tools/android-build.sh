#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) from the project root. Unpacks the AARs that
# maven-dependency-plugin copied to target/aar, puts their classes on the class paths
# (target/classes) and links their resources with the app's through Debian's aapt v1, which makes
# com.zx.ai.document.app.R and each library's R. Also makes the backend stub's certificate.
set -euo pipefail
t=target
rm -rf "$t/libs" "$t/generated-sources/r"
mkdir -p "$t/libs" "$t/classes" "$t/generated-sources/r"
res=()
for aar in "$t"/aar/*.aar; do
  d="$t/libs/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes"
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] || continue
  # aapt v1 rejects some library resources as shipped: <id name=…/>, format= on android: attrs in
  # styleables, and "@id/" references to ids that no values file declares.
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*"[[:space:]]+(name="android:)#<attr \1#g' {} +
  find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  res+=(-S "$d/res")
done
# androidx.cardview is left out: src/main/java/androidx/cardview/R.java is its R.
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.constraintlayout.widget:androidx.coordinatorlayout:androidx.core:androidx.drawerlayout:androidx.fragment:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.navigation:androidx.navigation.common:androidx.navigation.fragment:androidx.navigation.ui:androidx.recyclerview:androidx.savedstate:androidx.transition:androidx.viewpager2:com.bumptech.glide:com.google.android.material

# The backend stand-in's certificate (stubs/), trusted by the app's JVM through surefire's argLine.
[ -f "$t/stub-keystore.p12" ] || keytool -genkeypair -keyalg RSA -storetype PKCS12 -alias stub -dname CN=stub \
  -ext SAN=dns:feed.example,dns:feedapi.example,dns:api.chat.example,dns:api.translate.example,dns:feedapi.writing-service.example,dns:api.backend.example \
  -validity 3650 -keystore "$t/stub-keystore.p12" -storepass stubpass -keypass stubpass 2>/dev/null
