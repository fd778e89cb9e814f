# Puts each AAR's classes in target/classes, writes its R class from R.txt, and packages the app's resources.
set -e
cd target; rm -rf r x; mkdir -p classes
for a in aar/*.aar; do
  rm -rf x; unzip -qo $a -d x; unzip -qo x/classes.jar -d classes
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' x/AndroidManifest.xml); d=r/$(echo $p | tr . /); mkdir -p $d
  touch x/R.txt; n=$((n+4096))
  perl -pe 'BEGIN{$n='$n'} s/0x\w+/sprintf"0x%x",0x7f200000+$n++/ge' x/R.txt |
    awk -v p=$p 'BEGIN{print "package "p";public final class R{"} $2!=t{if(t)print "}";t=$2;print "public static final class "t"{"}
      {v=$0;sub(/^[^ ]+ [^ ]+ [^ ]+ /,"",v);print "public static "$1" "$3"="v";"} END{if(t)print "}";print "}"}' > $d/R.java
done
aapt package -f -M ../src/main/AndroidManifest.xml -S ../src/main/res -I /usr/share/android-framework-res/framework-res.apk -F app.ap_
