#!/usr/bin/env bash
# Sets up and starts the storage service the plug-in talks to: OpenStack Swift from Debian's packages,
# one node on 127.0.0.1 (a plain directory as its device, mount_check off; the filesystem must keep
# user xattrs, as ext4/xfs do), memcached for tempauth's
# tokens, tempauth with an empty reseller prefix (so the storage URL ends in the account itself, named
# like Storage-<domain>), and the bulk, copy and dlo middlewares. Run as root; running it again leaves
# a running Swift alone and starts what is not running.
#
# Settings (environment):
#   SWIFT_PORT      proxy port on 127.0.0.1 (default 8080)
#   SWIFT_DOMAIN    identity domain; the account is Storage-$SWIFT_DOMAIN (default testdomain)
#   SWIFT_USER      user of that account (default tester)
#   SWIFT_PASSWORD  its password (default testing)
#   SWIFT_STATE     folder for the device, logs, pid files and swift.properties (default /var/lib/stub-swift)
#
# On success it prints the settings and writes them to $SWIFT_STATE/swift.properties:
#   url=http://127.0.0.1:PORT                         (the service URL; auth is at url/auth/v1.0)
#   storageUrl=http://127.0.0.1:PORT/v1/Storage-DOMAIN (the REST URL of the Storage service)
#   domain=DOMAIN, user=USER, password=PASSWORD
set -euo pipefail

PORT=${SWIFT_PORT:-8080}
DOMAIN=${SWIFT_DOMAIN:-testdomain}
USER_NAME=${SWIFT_USER:-tester}
PASSWORD=${SWIFT_PASSWORD:-testing}
STATE=${SWIFT_STATE:-/var/lib/stub-swift}
ACCOUNT="Storage-$DOMAIN"
ETC=/etc/swift

# 1. Packages
if ! command -v swift-proxy-server >/dev/null || ! command -v swift-object-server >/dev/null \
        || ! command -v memcached >/dev/null || ! command -v curl >/dev/null; then
    export DEBIAN_FRONTEND=noninteractive
    # the packages' own services (Debian's sample configuration, proxy on 8080) must not start
    policy=
    if [ ! -e /usr/sbin/policy-rc.d ]; then
        printf '#!/bin/sh\nexit 101\n' > /usr/sbin/policy-rc.d
        chmod +x /usr/sbin/policy-rc.d
        policy=1
    fi
    apt-get update -q
    apt-get install -y -q --no-install-recommends swift-proxy swift-account swift-container swift-object \
        memcached curl
    [ -z "$policy" ] || rm -f /usr/sbin/policy-rc.d
fi

# 2. Folders and configuration
mkdir -p "$STATE/node/d1" "$STATE/log" "$STATE/run" "$STATE/cache" "$ETC"
chown -R swift:swift "$STATE/node" "$STATE/cache"

cat > "$ETC/swift.conf" <<EOF
[swift-hash]
swift_hash_path_suffix = stubswiftsuffix
swift_hash_path_prefix = stubswiftprefix

[storage-policy:0]
name = Policy-0
default = yes
EOF

# tempauth reads user64_<base64url account>_<base64url user> (no padding), keeping the account's case
b64() { printf '%s' "$1" | base64 -w0 | tr '+/' '-_' | tr -d '='; }

cat > "$ETC/proxy-server.conf" <<EOF
[DEFAULT]
bind_ip = 127.0.0.1
bind_port = $PORT
workers = 1
user = swift
swift_dir = $ETC
log_level = INFO

[pipeline:main]
pipeline = catch_errors gatekeeper healthcheck proxy-logging cache listing_formats bulk tempauth copy dlo proxy-logging proxy-server

[app:proxy-server]
use = egg:swift#proxy
allow_account_management = true
account_autocreate = true

[filter:tempauth]
use = egg:swift#tempauth
reseller_prefix = ''
token_life = 86400
user64_$(b64 "$ACCOUNT")_$(b64 "$USER_NAME") = $PASSWORD .admin

[filter:bulk]
use = egg:swift#bulk

[filter:copy]
use = egg:swift#copy

[filter:dlo]
use = egg:swift#dlo

[filter:cache]
use = egg:swift#memcache
memcache_servers = 127.0.0.1:11211

[filter:catch_errors]
use = egg:swift#catch_errors

[filter:gatekeeper]
use = egg:swift#gatekeeper

[filter:healthcheck]
use = egg:swift#healthcheck

[filter:proxy-logging]
use = egg:swift#proxy_logging

[filter:listing_formats]
use = egg:swift#listing_formats
EOF

server_conf() { # name port
    cat > "$ETC/$1-server.conf" <<EOF
[DEFAULT]
bind_ip = 127.0.0.1
bind_port = $2
workers = 1
user = swift
swift_dir = $ETC
devices = $STATE/node
mount_check = false
recon_cache_path = $STATE/cache
log_level = INFO

[pipeline:main]
pipeline = $1-server

[app:$1-server]
use = egg:swift#$1

[$1-replicator]

[$1-auditor]

[$1-updater]
interval = 5
EOF
}
server_conf account 6202
server_conf container 6201
server_conf object 6200

# 3. Rings: one device, one replica
for ring in account:6202 container:6201 object:6200; do
    name=${ring%%:*}
    port=${ring##*:}
    if [ ! -f "$ETC/$name.ring.gz" ]; then
        (cd "$ETC" && rm -f "$name.builder" \
            && swift-ring-builder "$name.builder" create 10 1 1 >/dev/null \
            && swift-ring-builder "$name.builder" add "r1z1-127.0.0.1:$port/d1" 100 >/dev/null \
            && swift-ring-builder "$name.builder" rebalance >/dev/null)
    fi
done
chown -R swift:swift "$ETC"

# 4. Processes (each started only if its pid file names no live process)
running() { [ -f "$STATE/run/$1.pid" ] && kill -0 "$(cat "$STATE/run/$1.pid")" 2>/dev/null; }
start() { # name command...
    local name=$1; shift
    if ! running "$name"; then
        setsid nohup "$@" >"$STATE/log/$name.log" 2>&1 < /dev/null &
        echo $! > "$STATE/run/$name.pid"
    fi
}
if ! (exec 3<>/dev/tcp/127.0.0.1/11211) 2>/dev/null; then
    start memcached memcached -u memcache -l 127.0.0.1 -p 11211
fi
start account swift-account-server "$ETC/account-server.conf" -v
start container swift-container-server "$ETC/container-server.conf" -v
start object swift-object-server "$ETC/object-server.conf" -v
# the container updater brings the account listing's byte and object counts up to date
start container-updater swift-container-updater "$ETC/container-server.conf" -v
start proxy swift-proxy-server "$ETC/proxy-server.conf" -v

# 5. Wait until a token is handed out and the account answers
URL="http://127.0.0.1:$PORT"
ok=
for _ in $(seq 1 60); do
    token=$(curl -s -o /dev/null -D - -H "X-Storage-User: $ACCOUNT:$USER_NAME" -H "X-Storage-Pass: $PASSWORD" \
        "$URL/auth/v1.0" 2>/dev/null | tr -d '\r' | sed -n 's/^X-Auth-Token: //Ip' || true)
    if [ -n "$token" ] && curl -sf -o /dev/null -H "X-Auth-Token: $token" "$URL/v1/$ACCOUNT"; then
        ok=1
        break
    fi
    sleep 1
done
if [ -z "$ok" ]; then
    echo "Swift did not come up; see $STATE/log" >&2
    tail -n 20 "$STATE"/log/*.log >&2 || true
    exit 1
fi

cat > "$STATE/swift.properties" <<EOF
url=$URL
storageUrl=$URL/v1/$ACCOUNT
domain=$DOMAIN
user=$USER_NAME
password=$PASSWORD
EOF
cat "$STATE/swift.properties"
