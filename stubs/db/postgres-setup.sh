#!/usr/bin/env bash
# Stand-in for the cloud database service's database: installs PostgreSQL from Debian, starts it on
# 127.0.0.1 and makes the test database, its user (with password) and the user's own schema.
# Idempotent; run as root on a fresh machine (CI) or again on one where it already ran.
# Settings (environment): PG_PORT (5432), PG_DB (orcl), PG_USER (dbuser), PG_PASSWORD (dbpass1).
set -euo pipefail

PG_PORT=${PG_PORT:-5432}
PG_DB=${PG_DB:-orcl}
PG_USER=${PG_USER:-dbuser}
PG_PASSWORD=${PG_PASSWORD:-dbpass1}

if ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1; then
    export DEBIAN_FRONTEND=noninteractive
    apt-get update -q
    apt-get install -y -q postgresql
fi

ver=$(ls /usr/lib/postgresql | sort -V | tail -1)
if ! pg_lsclusters -h | awk '{print $1" "$2}' | grep -qx "$ver main"; then
    pg_createcluster "$ver" main -p "$PG_PORT"
fi
conf=/etc/postgresql/$ver/main/postgresql.conf
before=$(md5sum < "$conf")
sed -i -E "s/^#?listen_addresses *=.*/listen_addresses = '127.0.0.1'/; s/^#?port *=.*/port = $PG_PORT/" "$conf"

if ! pg_lsclusters -h | awk -v v="$ver" '$1==v && $2=="main" {print $4}' | grep -q online; then
    pg_ctlcluster "$ver" main start
elif [ "$before" != "$(md5sum < "$conf")" ]; then
    pg_ctlcluster "$ver" main restart
fi
for i in $(seq 1 30); do
    runuser -u postgres -- pg_isready -q -h 127.0.0.1 -p "$PG_PORT" && break
    sleep 1
done

psql_admin() {
    runuser -u postgres -- psql -v ON_ERROR_STOP=1 -q -h /var/run/postgresql -p "$PG_PORT" "$@"
}
psql_admin -d postgres -v u="$PG_USER" -v p="$PG_PASSWORD" <<'SQL'
SELECT format('CREATE ROLE %I LOGIN', :'u') WHERE NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = :'u') \gexec
SELECT format('ALTER ROLE %I LOGIN PASSWORD %L', :'u', :'p') \gexec
SQL
psql_admin -d postgres -v u="$PG_USER" -v d="$PG_DB" <<'SQL'
SELECT format('CREATE DATABASE %I OWNER %I', :'d', :'u') WHERE NOT EXISTS (SELECT 1 FROM pg_database WHERE datname = :'d') \gexec
SQL
psql_admin -d "$PG_DB" -v u="$PG_USER" <<'SQL'
SELECT format('CREATE SCHEMA IF NOT EXISTS %I AUTHORIZATION %I', :'u', :'u') \gexec
SQL

echo "PostgreSQL $ver on 127.0.0.1:$PG_PORT, database $PG_DB, user $PG_USER, schema $PG_USER"
