#!/usr/bin/env bash
# Builds ISQL and runs its JUnit tests INSIDE the running workbench (OSGi framework + the plug-in's real
# ApplicationWorkbenchAdvisor). The tests (src/test/java) are packaged by Maven as an OSGi fragment of
# com.norrolix.isql (bundle/target/test-plugins/com.norrolix.isql-1.0.0-tests.jar) whose application
# com.norrolix.isql.uitest runs them.
#
#   ./test.sh                  mvn package, then run every *Test class of the fragment
#   ./test.sh --no-build       run only (what `mvn verify` calls in the integration-test phase)
#   TESTS=StartTest,SqlEditorTest ./test.sh       a subset (simple or qualified class names)
#   env: MVN_ARGS (e.g. -o), TEST_TIMEOUT (s, default 900), DISPLAY (if unset: a private Xvfb is started)
# Last line of the run: 'N passed, N failed[, N skipped]'. Exit code: 0 = all passed, 1 = a test failed,
# 2 = no test ran / harness error, 3 = harness watchdog, 13 = launcher/framework error, 124 = timeout.
# needs: xvfb libgtk-3-0 (apt-get install -y --no-install-recommends xvfb libgtk-3-0)
set -euo pipefail
HERE=$(cd "$(dirname "$0")" && pwd)
MODULE=$HERE/bundle

if [ "${1:-}" != --no-build ]; then
  (cd "$HERE" && mvn -B ${MVN_ARGS:-} package)
fi

fragment=$(ls "$MODULE"/target/test-plugins/com.norrolix.isql-*-tests.jar)
junit_cp=$(ls "$MODULE"/target/test-boot/*.jar | paste -sd: -)   # junit-4.13.2.jar:hamcrest-core-1.3.jar
RUN_DIR=$MODULE/target/test-run                                    # fresh workspace + configuration each run
rm -rf "$RUN_DIR"
mkdir -p "$RUN_DIR"

xvfb_pid=""
if [ -z "${DISPLAY:-}" ]; then
  # a private X server on a free display number: Xvfb picks it and writes it to fd 3 once it accepts clients
  Xvfb -displayfd 3 -screen 0 1280x1024x24 -nolisten tcp 3>"$RUN_DIR/display" 2>"$RUN_DIR/xvfb.log" &
  xvfb_pid=$!
  trap 'kill "$xvfb_pid" 2>/dev/null || true; wait "$xvfb_pid" 2>/dev/null || true' EXIT
  for _ in $(seq 100); do [ -s "$RUN_DIR/display" ] && break; sleep 0.1; done
  [ -s "$RUN_DIR/display" ] || { echo "Xvfb did not start: $(cat "$RUN_DIR/xvfb.log")" >&2; exit 2; }
  export DISPLAY=":$(cat "$RUN_DIR/display")"
fi
export NO_AT_BRIDGE=1

# JUnit is not an OSGi bundle: it sits on the launcher's class path, and bundles get org.junit/org.hamcrest
# from there by boot delegation (parent class loader = the application class loader).
harness_opts="-Dosgi.parentClassloader=app"
harness_opts+=" -Dorg.osgi.framework.bootdelegation=org.junit,org.junit.*,junit.*,org.hamcrest,org.hamcrest.*"
[ -n "${TESTS:-}" ] && harness_opts+=" -Dharness.tests=$TESTS"
harness_opts+=" -Disql.db.dir=$RUN_DIR/db"    # the database replacement's files stay inside target/

set +e
APP=com.norrolix.isql.uitest EXTRA_BUNDLES="$fragment" BOOT_CP="$junit_cp" RUN_DIR="$RUN_DIR" \
  JAVA_OPTS="$harness_opts ${JAVA_OPTS:-}" \
  timeout -k 10 "${TEST_TIMEOUT:-900}" "$HERE/run.sh" -persistState false
rc=$?
set -e
[ "$rc" = 0 ] || echo "test.sh: exit code $rc (workspace log: $RUN_DIR/workspace/.metadata/.log)" >&2
exit "$rc"
