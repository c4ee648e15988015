#!/usr/bin/env bash
# The pay-order service's one entry point.
#   bash run.sh test    starts what the tests need, builds every module, runs the tests, and stops
#                       what it started
#   bash run.sh start   starts what the service needs, builds it and runs it in the foreground
set -euo pipefail
cd "$(dirname "$0")"
started=()
JDK17_OPENS="--add-opens java.base/java.lang=ALL-UNNAMED --add-opens java.base/java.io=ALL-UNNAMED"

# MariaDB and Redis, when they are not running, and the schema (it only adds what is absent)
databases() {
    if ! mysqladmin -uroot status > /dev/null 2>&1; then
        [ -x /usr/sbin/mariadbd ] || { apt-get update -q && apt-get install -y -q mariadb-server; }
        start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd
        for _ in $(seq 1 30); do mysqladmin -uroot status > /dev/null 2>&1 && break; sleep 1; done
    fi
    if ! redis-cli -h 127.0.0.1 -p 6379 ping > /dev/null 2>&1; then
        command -v redis-server > /dev/null || { apt-get update -q && apt-get install -y -q redis-server; }
        redis-server --daemonize yes --bind 127.0.0.1 --port 6379 --save "" --appendonly no
    fi
    mysql -uroot < 002_payorder/src/main/resources/db/schema.sql
}

# the stand-in app of stubs/standin, for pay-transaction and statistics-query, unless it answers
standin() {
    if curl -s -o /dev/null http://127.0.0.1:8091/payer/pay; then
        return 0
    fi
    mkdir -p run
    # run from a copy, so that a later build does not rewrite the jar under the running app
    cp stubs/standin/target/standin-1.0.0.jar run/standin.jar
    nohup java $JDK17_OPENS -jar run/standin.jar > run/standin.log 2>&1 &
    echo $! > run/standin.pid
    started+=(standin)
    for _ in $(seq 1 90); do
        grep -q 'Started StandinApplication' run/standin.log && return 0
        kill -0 "$(cat run/standin.pid)" 2>/dev/null || break
        sleep 1
    done
    echo "the stand-in app did not start, see run/standin.log" >&2
    return 1
}

services() {
    databases
    local broker
    broker=$(bash stubs/rocketmq/rocketmq.sh start | tail -n 1)
    if [ "$broker" = started ]; then
        started+=(rocketmq)
    fi
}

# stops, last first, what this run started
stop_started() {
    local i
    for ((i = ${#started[@]} - 1; i >= 0; i--)); do
        name=${started[$i]}
        case $name in
            rocketmq) bash stubs/rocketmq/rocketmq.sh stop ;;
            standin) kill "$(cat run/standin.pid)" 2>/dev/null || true ;;
        esac
    done
}

case "${1:-}" in
    test)
        trap stop_started EXIT
        services
        mvn -B -q install -DskipTests
        standin
        mvn -B test
        ;;
    start)
        services
        mvn -B -q install -DskipTests
        standin
        cp 002_payorder/target/002_payorder-1.0.0.jar run/payorder.jar
        exec java -jar run/payorder.jar
        ;;
    *)
        echo "usage: bash run.sh test|start" >&2
        exit 2
        ;;
esac
