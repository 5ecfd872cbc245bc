# Shared by the stand-in programs: reads KEY from a properties FILE (backslash escapes dropped) and decodes
# the {b64} form that the stand-in password encoder writes.
prop() {
  awk -v k="$2" 'index($0, k "=") == 1 { v = substr($0, length(k) + 2); gsub(/\\/, "", v); print v; exit }' "$1"
}
decode() {
  case "$1" in
    "{b64}"*) printf %s "${1#\{b64\}}" | base64 -d ;;
    *) printf %s "$1" ;;
  esac
}
# 0 when the user and encoded password in the client properties FILE are those of the server's administrator.
credentials_ok() {
  [ "$(prop "$1" com.ibm.SOAP.securityEnabled)" = true ] || return 1
  [ "$(prop "$1" com.ibm.SOAP.loginUserid)" = "$(prop "$home/properties/security.props" adminUser)" ] || return 1
  [ "$(decode "$(prop "$1" com.ibm.SOAP.loginPassword)")" = \
    "$(decode "$(prop "$home/properties/security.props" adminPassword)")" ]
}
