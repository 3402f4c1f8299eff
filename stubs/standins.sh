#!/usr/bin/env bash
# Stand-ins for the hosts that the bioECS server needs, run on this machine (not the real servers):
#  - MySQL server: Debian's MariaDB on 127.0.0.1:3306, data in /tmp/bioecs-standins/db,
#    lower_case_table_names=1, no anonymous account, account bioecs / bioecs with all privileges;
#  - NCBI UniGene and TIGR TGI FTP servers: Debian's python3-pyftpdlib serving stubs/ftp
#    read-only to anonymous on 127.0.0.1:21;
#  - a display: Xvfb on :77.
# Installs with apt-get what is missing and starts what is not yet running: a second call does no harm.
set -e
here=$(cd "$(dirname "$0")" && pwd)
run=/tmp/bioecs-standins
sock=$run/mysqld.sock
export DEBIAN_FRONTEND=noninteractive

missing=""
command -v mariadbd >/dev/null || missing="$missing mariadb-server"
/usr/bin/python3 -c 'import pyftpdlib' 2>/dev/null || missing="$missing python3-pyftpdlib"
command -v Xvfb >/dev/null || missing="$missing xvfb"
if [ -n "$missing" ]; then
    apt-get update -q >/dev/null
    apt-get install -y -q $missing >/dev/null
fi
mkdir -p $run

# MySQL server
if ! mariadb-admin --socket=$sock ping >/dev/null 2>&1; then
    service mariadb stop >/dev/null 2>&1 || true
    if [ ! -d $run/db/mysql ]; then
        mariadb-install-db --no-defaults --user=root --datadir=$run/db >$run/install-db.log 2>&1
    fi
    setsid mariadbd --no-defaults --user=root --datadir=$run/db --socket=$sock --pid-file=$run/mysqld.pid \
        --bind-address=127.0.0.1 --port=3306 --lower_case_table_names=1 --log-error=$run/mysqld.err \
        </dev/null >/dev/null 2>&1 &
    for i in $(seq 60); do mariadb-admin --socket=$sock ping >/dev/null 2>&1 && break; sleep 1; done
    mariadb --socket=$sock -uroot <<'SQL'
DELETE FROM mysql.global_priv WHERE User = '';
FLUSH PRIVILEGES;
CREATE USER IF NOT EXISTS 'bioecs'@'%' IDENTIFIED BY 'bioecs';
GRANT ALL PRIVILEGES ON *.* TO 'bioecs'@'%' WITH GRANT OPTION;
SQL
fi

# NCBI and TIGR FTP servers
if ! (exec 3<>/dev/tcp/127.0.0.1/21) 2>/dev/null; then
    setsid /usr/bin/python3 -m pyftpdlib -i 127.0.0.1 -p 21 -d "$here/ftp" </dev/null >$run/ftp.log 2>&1 &
    for i in $(seq 30); do (exec 3<>/dev/tcp/127.0.0.1/21) 2>/dev/null && break; sleep 1; done
fi

# display
if ! pgrep -f 'Xvfb :77' >/dev/null; then
    setsid Xvfb :77 -screen 0 1280x1024x24 -nolisten tcp </dev/null >$run/xvfb.log 2>&1 &
    for i in $(seq 30); do [ -S /tmp/.X11-unix/X77 ] && break; sleep 1; done
fi
echo "stand-ins running: MariaDB 127.0.0.1:3306 (bioecs / bioecs), FTP 127.0.0.1:21, display :77"
