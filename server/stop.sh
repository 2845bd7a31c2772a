#!/usr/bin/env bash
# Stops what start.sh started.
cd "$(dirname "$0")/.data" || exit 0
[ -f parse.pid ] && kill "$(cat parse.pid)" && rm parse.pid
runuser -u postgres -- "$(ls -d /usr/lib/postgresql/*/bin | tail -n 1)/pg_ctl" -D pg -m fast stop
