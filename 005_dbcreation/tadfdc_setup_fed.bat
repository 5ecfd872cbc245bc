@echo off
rem The federation steps that 005 FederationWrapper (fed_admin) runs on Windows, inside db2cmd, through
rem the db2 command-line processor. Arguments, output and exit codes as in tadfdc_setup_fed.sh.
setlocal enabledelayedexpansion
set DDL=federationqueries.ddl
set DBA=no
set OUT=%TEMP%\tadfdc_setup_fed_%RANDOM%.txt
set NAMES=%OUT%.names
set WAREHOUSE=%OUT%.warehouse
if "%~1"=="-CONFIGSERVER" goto configserver
if "%~1"=="-server" goto links
echo Usage: %~nx0 -CONFIGSERVER STEP ... ^| -server S -dm DB -dmschema SCHEMA DBAMODE^|DBAMODEOFF TDWSCHEMA -add^|-delete LINK
exit /b 1

:configserver
set STEP=%~2
if "%STEP%"=="CREATE_SERVER" goto createserver
set DB=%~3& set USER=%~4& set PW=%~5
if "%STEP%"=="CREATE_WRAPPER" (set WRAPPER=%~6& set MODE=%~7) else if "%STEP%"=="SET_AUTO_STATS_PROF_OFF" (set MODE=%~6) else (set SERVER=%~6& set RUSER=%~7& set RPW=%~8& set MODE=%~9)
goto step
:createserver
rem CONNECTION:DB/USER/PASSWORD SERVER TYPE VERSION REMOTE_USER REMOTE_PASSWORD WRAPPER/NODE/DBALIAS [DBAMODE]
set CONN=%~3
for /f "tokens=1-3 delims=/" %%a in ("%CONN:~11%") do (set DB=%%a& set USER=%%b& set PW=%%c)
set SERVER=%~4& set TYPE=%~5& set VERSION=%~6& set RUSER=%~7& set RPW=%~8& set SPEC=%~9
shift
set MODE=%~9
for /f "tokens=1 delims=/" %%w in ("%SPEC%") do set WRAPPER=%%w
set REST=%SPEC:*/=%
set NODE=
if not "%REST:~0,1%"=="/" for /f "tokens=1 delims=/" %%n in ("%REST%") do set NODE=%%n
set ALIAS=%REST:*/=%
if "%TYPE%"=="DB2" set TYPE=DB2/UDB
set OPTIONS=
if not "%NODE%"=="" set OPTIONS=NODE '%NODE%'
if not "%ALIAS%"=="" if defined OPTIONS (set OPTIONS=%OPTIONS%, DBNAME '%ALIAS%') else (set OPTIONS=DBNAME '%ALIAS%')
:step
if "%MODE%"=="DBAMODE" set DBA=yes
call :connect %DB% %USER% %PW%
rem The remote user and password go unquoted: a quoted name cannot be passed inside the quoted statement.
if "%STEP%"=="SET_AUTO_STATS_PROF_OFF" call :run "UPDATE DB CFG FOR %DB% USING AUTO_STATS_PROF OFF"
if "%STEP%"=="CREATE_WRAPPER" call :run "CREATE WRAPPER %WRAPPER%"
if "%STEP%"=="CREATE_SERVER" call :run "CREATE SERVER %SERVER% TYPE %TYPE% VERSION '%VERSION%' WRAPPER %WRAPPER% AUTHORIZATION %RUSER% PASSWORD %RPW% OPTIONS (%OPTIONS%)"
if "%STEP%"=="CREATE_USER_MAPPING" call :run "CREATE USER MAPPING FOR %USER% SERVER %SERVER% OPTIONS (REMOTE_AUTHID '%RUSER%', REMOTE_PASSWORD '%RPW%')"
if "%STEP%"=="UPDATE_USER_MAPPING" call :run "ALTER USER MAPPING FOR %USER% SERVER %SERVER% OPTIONS (SET REMOTE_AUTHID '%RUSER%', SET REMOTE_PASSWORD '%RPW%')"
if errorlevel 1 call :end 1
call :end 0

:links
rem -server S -dm DB -dmschema SCHEMA MODE TDWSCHEMA -add|-delete LINK
set DM=%~4& set SCHEMA=%~6& set TDW=%~8& set OP=%~9
if "%~7"=="DBAMODE" set DBA=yes
shift
set LINK=%~9
call :connect %DM%
call :names %SCHEMA% "%NAMES%"
for %%f in ("%NAMES%") do if %%~zf==0 (echo The schema %SCHEMA% was not found in the database %DM%.& call :end 7)
if "%OP%"=="-add" (
  call :names %TDW% "%WAREHOUSE%"
  for %%f in ("%WAREHOUSE%") do if %%~zf==0 (echo The warehouse schema %TDW% has no tables.& call :end 8)
)
set GROUPS=%LINK%
set ONE=no
if "%LINK%"=="all" set GROUPS=PS_CPU PS_MEM PS_IO PS_NET VM_CPU VM_MEM VM_NET VM_DS
for %%l in (H D W M Q Y) do if "%LINK:~-2%"=="_%%l" set ONE=yes
set FAILED=0
set DONE=
if "%ONE%"=="yes" (
  call :level %LINK%
) else (
  for %%g in (%GROUPS%) do for %%l in (H D W M Q Y) do call :level %%g_%%l
)
echo FAILED_COUNT=%FAILED%
if defined DONE (echo SUCCESS_VIEWS=%DONE:~1%) else (echo SUCCESS_VIEWS=)
if "%OP%"=="-add" if "%LINK%"=="all" (
  echo %DONE%, | findstr /c:"MES_VM_CPU_" >nul || echo CPU_TDW_TABLES=VM_CPU
  echo %DONE%, | findstr /c:"MES_VM_MEM_" >nul || echo MEM_TDW_TABLES=VM_MEM
  echo %DONE%, | findstr /c:"MES_VM_DATA_STORE_" >nul || echo DATA_STORE_TDW_TABLES=VM_DS
  echo %DONE%, | findstr /c:"MES_VM_NETWORK_" >nul || echo NETWORK_TDW_TABLES=VM_NET
)
call :end 0

rem One level: its view over the warehouse table (-add), or the view dropped (-delete).
:level
set LEVEL=%~1
set VIEW=%LEVEL:IO=DISK%
set VIEW=MES_%VIEW:NET=NETWORK%
set VIEW=%VIEW:DS=DATA_STORE%
if "%OP%"=="-add" (
  findstr /x /c:"%LEVEL%" "%WAREHOUSE%" >nul || (set /a FAILED+=1& goto :eof)
  call :run "CREATE OR REPLACE VIEW %SCHEMA%.%VIEW% AS SELECT * FROM %TDW%.%LEVEL%"
) else (
  if "%ONE%"=="no" findstr /x /c:"%VIEW%" "%NAMES%" >nul || goto :eof
  call :run "DROP VIEW %SCHEMA%.%VIEW%"
)
if errorlevel 1 (set /a FAILED+=1) else (set DONE=%DONE%,%VIEW%)
goto :eof

rem Runs one command of the command-line processor and shows its output; in DBA mode writes it to the DDL file.
:run
set STMT=%~1
if "%DBA%"=="yes" (
  echo !STMT!;>> "%DDL%"
  exit /b 0
)
db2 %1 > "%OUT%"
set RC=%errorlevel%
type "%OUT%"
findstr /c:"SQL20076N" "%OUT%" >nul && call :end 9
exit /b %RC%

:connect
if "%~2"=="" (db2 connect to %1 > "%OUT%") else (db2 connect to %1 user %2 using %3 > "%OUT%")
if errorlevel 1 (type "%OUT%"& call :end 6)
if "%DBA%"=="yes" findstr /x /c:"CONNECT TO %1;" "%DDL%" >nul 2>&1 || echo CONNECT TO %1;>> "%DDL%"
exit /b 0

rem The tables and views of a schema, one a line, into a file.
:names
type nul > %2
for /f "tokens=2 delims=: " %%n in ('db2 "SELECT CONCAT('NAME:', NAME) FROM SYSIBM.SYSTABLES WHERE CREATOR = '%1'" ^| findstr /b "NAME:"') do echo %%n>> %2
exit /b 0

:end
db2 connect reset > nul
del "%OUT%" "%NAMES%" "%WAREHOUSE%" 2> nul
exit %1
