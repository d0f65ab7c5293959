#!/usr/bin/env bash
# Sobe um servidor Subversion (Apache httpd + mod_dav_svn) em 127.0.0.1 com um repositório novo,
# executa o COMANDO informado com SVN_URL, SVN_LOGIN e SVN_SENHA no ambiente, para o servidor e
# sai com o código de saída do COMANDO.
# Uso: scripts/servidor-svn.sh COMANDO...   (porta: variável SVN_PORTA, padrão 18690)
set -eu

PORTA="${SVN_PORTA:-18690}"
MODULOS=/usr/lib/apache2/modules
PASTA=$(mktemp -d)
chmod 755 "$PASTA"

export SVN_LOGIN="${SVN_LOGIN:-pelveria}"
export SVN_SENHA="${SVN_SENHA:-pelveria}"
export SVN_URL="http://127.0.0.1:$PORTA/svn/repositorio"

mkdir "$PASTA/repos"
svnadmin create "$PASTA/repos/repositorio"
chown -R www-data:www-data "$PASTA/repos"
htpasswd -bc "$PASTA/users" "$SVN_LOGIN" "$SVN_SENHA" 2>/dev/null

cat > "$PASTA/httpd.conf" <<CONF
ServerRoot $PASTA
DefaultRuntimeDir $PASTA
Listen 127.0.0.1:$PORTA
PidFile $PASTA/httpd.pid
ErrorLog $PASTA/error.log
LoadModule mpm_event_module $MODULOS/mod_mpm_event.so
LoadModule authn_core_module $MODULOS/mod_authn_core.so
LoadModule authn_file_module $MODULOS/mod_authn_file.so
LoadModule authz_core_module $MODULOS/mod_authz_core.so
LoadModule authz_user_module $MODULOS/mod_authz_user.so
LoadModule auth_basic_module $MODULOS/mod_auth_basic.so
LoadModule dav_module $MODULOS/mod_dav.so
LoadModule dav_svn_module $MODULOS/mod_dav_svn.so
User www-data
Group www-data
ServerName localhost
<Location /svn>
  DAV svn
  SVNParentPath $PASTA/repos
  AuthType Basic
  AuthName "svn"
  AuthUserFile $PASTA/users
  Require valid-user
</Location>
CONF

para() {
    apache2 -f "$PASTA/httpd.conf" -k stop 2>/dev/null || true
    for _ in $(seq 50); do [ -f "$PASTA/httpd.pid" ] || break; sleep 0.1; done
    rm -rf "$PASTA"
}
trap para EXIT

apache2 -f "$PASTA/httpd.conf" -k start
for _ in $(seq 50); do
    svn info --non-interactive --no-auth-cache --username "$SVN_LOGIN" --password "$SVN_SENHA" "$SVN_URL" >/dev/null 2>&1 && break
    sleep 0.2
done
svn info --non-interactive --no-auth-cache --username "$SVN_LOGIN" --password "$SVN_SENHA" "$SVN_URL" >/dev/null \
    || { cat "$PASTA/error.log" >&2; exit 1; }

set +e
"$@"
CODIGO=$?
set -e
exit $CODIGO
