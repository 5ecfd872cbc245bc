#!/bin/sh
# The federation steps that 005 FederationWrapper (fed_admin) runs, through the db2 command-line
# processor found on PATH (stubs/bin/db2 here). Everything is written to stdout, where the Java reads it.
#
#   tadfdc_setup_fed.sh -CONFIGSERVER SET_AUTO_STATS_PROF_OFF DB USER PASSWORD [DBAMODE]
#   tadfdc_setup_fed.sh -CONFIGSERVER CREATE_WRAPPER DB USER PASSWORD WRAPPER [DBAMODE]
#   tadfdc_setup_fed.sh -CONFIGSERVER CREATE_SERVER CONNECTION:DB/USER/PASSWORD SERVER TYPE VERSION
#                       REMOTE_USER REMOTE_PASSWORD WRAPPER/NODE/DBALIAS [DBAMODE]
#   tadfdc_setup_fed.sh -CONFIGSERVER CREATE_USER_MAPPING|UPDATE_USER_MAPPING DB USER PASSWORD SERVER
#                       REMOTE_USER REMOTE_PASSWORD [DBAMODE]
#   tadfdc_setup_fed.sh -server SERVER -dm DB -dmschema SCHEMA DBAMODE|DBAMODEOFF TDWSCHEMA -add|-delete LINK
#
# LINK is "all", a group (PS_CPU, PS_MEM, PS_IO, PS_NET, VM_CPU, VM_MEM, VM_NET, VM_DS) standing for its
# levels _H _D _W _M _Q _Y, or one level (VM_CPU_H). The view of a level is SCHEMA.MES_<level>, with IO,
# NET and DS spelt DISK, NETWORK and DATA_STORE (VM_DS_D gives MES_VM_DATA_STORE_D), over the warehouse
# table TDWSCHEMA.<level>; a level whose warehouse table is missing gets no view.
# -add/-delete print FAILED_COUNT=<levels not done> and SUCCESS_VIEWS=<views done, comma separated>;
# "-add all" also prints <CAT>_TDW_TABLES=<warehouse group> for each VM category (CPU, MEM, DATA_STORE,
# NETWORK) that got no view.
# DBAMODE: the statements are appended to ./federationqueries.ddl instead of being run (the datamart is
# still read to find the schemas and tables).
# Exit codes: 0 done; 1 a statement failed; 6 the database cannot be connected to; 7 the datamart
# schema does not exist; 8 the warehouse schema has no tables; 9 the instance is not enabled for
# federation (SQL20076N).

DDL=federationqueries.ddl
DBA=no

# Runs one command of the command-line processor and shows its output; in DBA mode writes it to the DDL file.
run() {
  if [ "$DBA" = yes ]; then
    echo "$1;" >> "$DDL"
    return 0
  fi
  out=`db2 "$1"`
  rc=$?
  echo "$out"
  case "$out" in *SQL20076N*) exit 9 ;; esac
  return $rc
}

connect() {
  if [ -n "$2" ]; then out=`db2 connect to "$1" user "$2" using "$3"`; else out=`db2 connect to "$1"`; fi || {
    echo "$out"
    exit 6
  }
  [ "$DBA" = yes ] && { grep -qx "CONNECT TO $1;" "$DDL" 2>/dev/null || echo "CONNECT TO $1;" >> "$DDL"; }
}

# The tables and views of a schema, one a line.
names() {
  db2 "SELECT CONCAT('NAME:', NAME) FROM SYSIBM.SYSTABLES WHERE CREATOR = '$1'" | sed -n 's/^NAME:\([A-Za-z0-9_]*\).*/\1/p'
}

configserver() {
  step=$1
  shift
  case "$step" in
    CREATE_SERVER)
      conn=${1#CONNECTION:}
      db=${conn%%/*}; rest=${conn#*/}; user=${rest%%/*}; pw=${rest#*/}
      server=$2; type=$3; version=$4; ruser=$5; rpw=$6
      wrapper=${7%%/*}; rest=${7#*/}; node=${rest%%/*}; alias=${rest#*/}
      [ "$8" = DBAMODE ] && DBA=yes ;;
    *)
      db=$1; user=$2; pw=$3
      case "$step" in
        CREATE_WRAPPER) wrapper=$4; [ "$5" = DBAMODE ] && DBA=yes ;;
        *_USER_MAPPING) server=$4; ruser=$5; rpw=$6; [ "$7" = DBAMODE ] && DBA=yes ;;
        *) [ "$4" = DBAMODE ] && DBA=yes ;;
      esac ;;
  esac
  connect "$db" "$user" "$pw"
  case "$step" in
    SET_AUTO_STATS_PROF_OFF) run "UPDATE DB CFG FOR $db USING AUTO_STATS_PROF OFF" ;;
    CREATE_WRAPPER) run "CREATE WRAPPER $wrapper" ;;
    CREATE_SERVER)
      [ "$type" = DB2 ] && type=DB2/UDB
      options=
      [ -n "$node" ] && options="NODE '$node'"
      [ -n "$alias" ] && options="${options:+$options, }DBNAME '$alias'"
      run "CREATE SERVER $server TYPE $type VERSION '$version' WRAPPER $wrapper AUTHORIZATION \"$ruser\" PASSWORD \"$rpw\" OPTIONS ($options)" ;;
    CREATE_USER_MAPPING)
      run "CREATE USER MAPPING FOR $user SERVER $server OPTIONS (REMOTE_AUTHID '$ruser', REMOTE_PASSWORD '$rpw')" ;;
    UPDATE_USER_MAPPING)
      run "ALTER USER MAPPING FOR $user SERVER $server OPTIONS (SET REMOTE_AUTHID '$ruser', SET REMOTE_PASSWORD '$rpw')" ;;
    *) echo "Unknown step $step"; exit 1 ;;
  esac || exit 1
}

# -server S -dm DB -dmschema SCHEMA MODE TDWSCHEMA -add|-delete LINK
links() {
  dm=$4; schema=$6; tdw=$8; op=$9
  [ "$7" = DBAMODE ] && DBA=yes
  shift 9; link=$1
  connect "$dm"
  have=`names "$schema"`
  [ -n "$have" ] || { echo "The schema $schema was not found in the database $dm."; exit 7; }
  if [ "$op" = -add ]; then
    warehouse=`names "$tdw"`
    [ -n "$warehouse" ] || { echo "The warehouse schema $tdw has no tables."; exit 8; }
  fi
  case "$link" in
    all) groups="PS_CPU PS_MEM PS_IO PS_NET VM_CPU VM_MEM VM_NET VM_DS" ;;
    *_[HDWMQY]) groups= ;;
    *) groups=$link ;;
  esac
  levels=$link
  [ -n "$groups" ] && levels=`for g in $groups; do for l in H D W M Q Y; do echo ${g}_$l; done; done`
  failed=0; done=
  for level in $levels; do
    view=MES_`echo $level | sed 's/IO/DISK/; s/NET/NETWORK/; s/DS/DATA_STORE/'`
    if [ "$op" = -add ]; then
      if echo "$warehouse" | grep -qx "$level" &&
          run "CREATE OR REPLACE VIEW $schema.$view AS SELECT * FROM $tdw.$level"; then
        done="$done,$view"
      else
        failed=`expr $failed + 1`
      fi
    elif [ -z "$groups" ] || echo "$have" | grep -qx "$view"; then
      # one level is dropped whether or not it is there; a group drops the views it has
      if run "DROP VIEW $schema.$view"; then done="$done,$view"; else failed=`expr $failed + 1`; fi
    fi
  done
  echo "FAILED_COUNT=$failed"
  echo "SUCCESS_VIEWS=${done#,}"
  if [ "$op" = -add ] && [ "$link" = all ]; then
    for cat in CPU:CPU MEM:MEM DATA_STORE:DS NETWORK:NET; do
      case "$done," in *MES_VM_${cat%%:*}_*) ;; *) echo "${cat%%:*}_TDW_TABLES=VM_${cat#*:}" ;; esac
    done
  fi
}

case "$1" in
  -CONFIGSERVER) shift; configserver "$@" ;;
  -server) links "$@" ;;
  *) echo "Usage: $0 -CONFIGSERVER STEP ... | -server S -dm DB -dmschema SCHEMA DBAMODE|DBAMODEOFF TDWSCHEMA -add|-delete LINK"; exit 1 ;;
esac
db2 connect reset > /dev/null
exit 0
