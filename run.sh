#!/usr/bin/env bash
# The pay-order service's one entry point.
#   bash run.sh test    builds every module and runs the tests
#   bash run.sh start   builds and starts the service
set -euo pipefail
cd "$(dirname "$0")"

case "${1:-}" in
    test)
        mvn -B install
        ;;
    start)
        mvn -B -q install -DskipTests
        exec java -jar 002_payorder/target/002_payorder-1.0.0.jar
        ;;
    *)
        echo "usage: bash run.sh test|start" >&2
        exit 2
        ;;
esac
