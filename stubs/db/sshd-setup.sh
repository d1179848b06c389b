#!/usr/bin/env bash
# Stand-in for the cloud database VM's SSH access: installs OpenSSH's sshd from Debian and starts a
# private instance of it on 127.0.0.1, with a host key and a client key pair made for
# the test (RSA in PEM form, which JSch reads), a login user and TCP forwarding allowed (for the
# database SSH tunnel). Idempotent; run as root.
# Settings (environment): SSHD_PORT (22: a JSch session opened without a port, as the plug-in's SSH
# tunnel does, goes there), SSHD_DIR (/tmp/stub-sshd), SSHD_USER (tunnel).
# Writes: $SSHD_DIR/id_rsa (private key for the client), $SSHD_DIR/id_rsa.pub, $SSHD_DIR/sshd.pid.
set -euo pipefail

SSHD_PORT=${SSHD_PORT:-22}
SSHD_DIR=${SSHD_DIR:-/tmp/stub-sshd}
SSHD_USER=${SSHD_USER:-tunnel}

if [ ! -x /usr/sbin/sshd ]; then
    export DEBIAN_FRONTEND=noninteractive
    apt-get update -q
    apt-get install -y -q openssh-server
fi

mkdir -p "$SSHD_DIR" /run/sshd
chmod 700 "$SSHD_DIR"

if ! id "$SSHD_USER" >/dev/null 2>&1; then
    useradd -m -s /bin/sh "$SSHD_USER"
fi
# A '!' password marks the account locked, which sshd refuses even for key logins.
usermod -p '*' "$SSHD_USER"

[ -f "$SSHD_DIR/ssh_host_rsa_key" ] || ssh-keygen -q -t rsa -b 2048 -N '' -f "$SSHD_DIR/ssh_host_rsa_key"
[ -f "$SSHD_DIR/ssh_host_ecdsa_key" ] || ssh-keygen -q -t ecdsa -b 256 -N '' -f "$SSHD_DIR/ssh_host_ecdsa_key"
[ -f "$SSHD_DIR/id_rsa" ] || ssh-keygen -q -t rsa -b 2048 -m PEM -N '' -C "stub-sshd-test" -f "$SSHD_DIR/id_rsa"
cp "$SSHD_DIR/id_rsa.pub" "$SSHD_DIR/authorized_keys"
chmod 644 "$SSHD_DIR/authorized_keys"
chmod 755 "$SSHD_DIR"

cat > "$SSHD_DIR/sshd_config" <<CONF
ListenAddress 127.0.0.1
Port $SSHD_PORT
HostKey $SSHD_DIR/ssh_host_rsa_key
HostKey $SSHD_DIR/ssh_host_ecdsa_key
PidFile $SSHD_DIR/sshd.pid
AuthorizedKeysFile $SSHD_DIR/authorized_keys
StrictModes no
UsePAM no
PasswordAuthentication no
KbdInteractiveAuthentication no
PubkeyAuthentication yes
PermitRootLogin no
AllowUsers $SSHD_USER
AllowTcpForwarding yes
PermitOpen any
HostKeyAlgorithms +ssh-rsa
PubkeyAcceptedAlgorithms +ssh-rsa
KexAlgorithms +diffie-hellman-group14-sha1,diffie-hellman-group-exchange-sha1
CONF

/usr/sbin/sshd -t -f "$SSHD_DIR/sshd_config"
if [ -f "$SSHD_DIR/sshd.pid" ] && kill -0 "$(cat "$SSHD_DIR/sshd.pid")" 2>/dev/null; then
    kill -HUP "$(cat "$SSHD_DIR/sshd.pid")"
else
    /usr/sbin/sshd -f "$SSHD_DIR/sshd_config"
fi
for i in $(seq 1 20); do
    (exec 3<>/dev/tcp/127.0.0.1/"$SSHD_PORT") 2>/dev/null && break
    sleep 0.5
done

echo "sshd on 127.0.0.1:$SSHD_PORT, user $SSHD_USER, private key $SSHD_DIR/id_rsa"
