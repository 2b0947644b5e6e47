#!/usr/bin/env bash
# Installs Debian's mariadb-server when it is absent, starts it on the loopback address when it is
# not running, and creates the test database and user that the tests read by default.
# Settings: METRICS_DB_NAME, METRICS_DB_USER, METRICS_DB_PASSWORD.
set -euo pipefail
DB_NAME="${METRICS_DB_NAME:-metrics_test}"
DB_USER="${METRICS_DB_USER:-metrics}"
DB_PASSWORD="${METRICS_DB_PASSWORD:-metrics}"
SUDO=""
[ "$(id -u)" -eq 0 ] || SUDO="sudo"

if ! command -v mariadbd >/dev/null 2>&1 && ! command -v mysqld >/dev/null 2>&1; then
	$SUDO apt-get update -q
	DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -q mariadb-server
fi

if ! $SUDO mariadb-admin ping --silent >/dev/null 2>&1; then
	$SUDO mkdir -p /run/mysqld
	$SUDO chown mysql:mysql /run/mysqld
	$SUDO sh -c 'nohup mariadbd-safe --user=mysql --bind-address=127.0.0.1 --port=3306 >/dev/null 2>&1 &'
	for _ in $(seq 1 60); do
		$SUDO mariadb-admin ping --silent >/dev/null 2>&1 && break
		sleep 1
	done
fi
$SUDO mariadb-admin ping --silent

$SUDO mariadb <<SQL
CREATE DATABASE IF NOT EXISTS \`$DB_NAME\`;
CREATE USER IF NOT EXISTS '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASSWORD';
CREATE USER IF NOT EXISTS '$DB_USER'@'127.0.0.1' IDENTIFIED BY '$DB_PASSWORD';
GRANT ALL ON \`$DB_NAME\`.* TO '$DB_USER'@'localhost';
GRANT ALL ON \`$DB_NAME\`.* TO '$DB_USER'@'127.0.0.1';
FLUSH PRIVILEGES;
SQL
echo "MariaDB is running on 127.0.0.1:3306 with database $DB_NAME"
