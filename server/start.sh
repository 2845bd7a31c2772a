#!/usr/bin/env bash
# Starts the app's backend unless it is up: a private PostgreSQL cluster on 127.0.0.1:5433 and the
# Parse Server (config.json) on http://localhost:1337/parse; then seeds it (seed.js).
# Run as root after `npm ci` here; stop.sh stops both.
set -euo pipefail
cd "$(dirname "$0")"
data=$PWD/.data
pg=$(ls -d /usr/lib/postgresql/*/bin | tail -n 1)
up() { curl -sf http://localhost:1337/parse/health >/dev/null; }
if ! up; then
  mkdir -p "$data" && chown postgres "$data"
  [ -d "$data/pg" ] || runuser -u postgres -- "$pg/initdb" -D "$data/pg" -U postgres -A trust >/dev/null
  runuser -u postgres -- "$pg/pg_ctl" -D "$data/pg" status >/dev/null ||
    runuser -u postgres -- "$pg/pg_ctl" -D "$data/pg" -l "$data/pg.log" -w start \
      -o "-p 5433 -k $data -c listen_addresses=127.0.0.1"
  nohup node_modules/.bin/parse-server config.json >"$data/parse.log" 2>&1 &
  echo $! >"$data/parse.pid"
  for _ in $(seq 60); do up && break; sleep 1; done
  up || { tail -n 20 "$data/parse.log"; exit 1; }
fi
node seed.js
