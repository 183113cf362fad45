#!/bin/sh
# Called by .ci/run (as root): a PostgreSQL server on localhost:55432 with an empty database "qualara",
# owner "postgres", trusted logins, for DatabaseSourceTest. Installs Debian's postgresql when
# missing; does nothing more when the server already answers. Idempotent.
set -e
PGPORT=55432
PGHOME=${QUALARA_PGDATA:-/var/tmp/qualara-pg}
if ! ls /usr/lib/postgresql/*/bin/pg_ctl >/dev/null 2>&1; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql >/dev/null
fi
PGBIN=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)
id postgres >/dev/null 2>&1 || useradd --system --no-create-home postgres
if ! "$PGBIN/pg_isready" -q -h localhost -p $PGPORT; then
	mkdir -p "$PGHOME"
	chown postgres: "$PGHOME"
	[ -f "$PGHOME/data/PG_VERSION" ] ||
		runuser -u postgres -- "$PGBIN/initdb" -D "$PGHOME/data" -A trust -U postgres >/dev/null
	runuser -u postgres -- "$PGBIN/pg_ctl" -D "$PGHOME/data" -l "$PGHOME/log" -w \
		-o "-p $PGPORT -c listen_addresses=localhost -k $PGHOME" start >/dev/null
fi
"$PGBIN/psql" -h localhost -p $PGPORT -U postgres -tAc "SELECT 1 FROM pg_database WHERE datname = 'qualara'" | grep -q 1 ||
	"$PGBIN/createdb" -h localhost -p $PGPORT -U postgres qualara
