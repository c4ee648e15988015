#!/usr/bin/env bash
# The pay-order service's one entry point.
#   bash run.sh test    starts what the tests need, builds every module, runs the tests, and stops
#                       what it started
#   bash run.sh start   starts what the service needs, builds it and runs it in the foreground
set -euo pipefail
cd "$(dirname "$0")"
started=()

# MariaDB and Redis, when they are not running, and the schema (it only adds what is absent)
databases() {
    if ! mysqladmin -uroot status > /dev/null 2>&1; then
        command -v mariadbd > /dev/null || command -v /usr/sbin/mariadbd > /dev/null ||
            { apt-get update -q && apt-get install -y -q mariadb-server redis-server; }
        start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd
        for _ in $(seq 1 30); do mysqladmin -uroot status > /dev/null 2>&1 && break; sleep 1; done
    fi
    if ! redis-cli -h 127.0.0.1 -p 6379 ping > /dev/null 2>&1; then
        command -v redis-server > /dev/null || { apt-get update -q && apt-get install -y -q redis-server; }
        redis-server --daemonize yes --bind 127.0.0.1 --port 6379 --save "" --appendonly no
    fi
    mysql -uroot < 002_payorder/src/main/resources/db/schema.sql
}

services() {
    databases
    if [ "$(bash stubs/rocketmq/rocketmq.sh start)" = started ]; then
        started+=(rocketmq)
    fi
}

stop_started() {
    for name in "${started[@]}"; do
        case $name in
            rocketmq) bash stubs/rocketmq/rocketmq.sh stop ;;
        esac
    done
}

case "${1:-}" in
    test)
        trap stop_started EXIT
        services
        mvn -B install
        ;;
    start)
        services
        mvn -B -q install -DskipTests
        exec java -jar 002_payorder/target/002_payorder-1.0.0.jar
        ;;
    *)
        echo "usage: bash run.sh test|start" >&2
        exit 2
        ;;
esac
