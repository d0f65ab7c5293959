package br.com.pelveria.svn;

import java.io.OutputStream;
import java.io.Serial;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.tmatesoft.svn.core.ISVNDirEntryHandler;
import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.wc.SVNRevision;

/**
 * Classe utilizada para efetuar um doList no repositório do subversion
 */
class ListSvn extends BaseSvn {

    @Serial
    private static final long serialVersionUID = 1753734117156570817L;

    public ListSvn(List<String> log, String login, String senha, OutputStream outputStream) {
        super(log, login, senha, outputStream);
    }

    /**
     * Efetua um doList no repositório do Subversion
     *
     * @param url : url do repositório que será consultada
     * @throws Exception a exception
     */
    public List<String> list(URL url) throws Exception {
        final List<String> lista = new ArrayList<>();

        // Non-recursive listing at HEAD. Each entry's URL has every occurrence of the url text
        // removed, leaving a relative name.
        getLogClient().doList(SVNURL.parseURIEncoded(url.toString()), SVNRevision.HEAD, SVNRevision.HEAD, false,
                false, new ISVNDirEntryHandler() {
                    @Override
                    public void handleDirEntry(SVNDirEntry entry) {
                        String pasta = entry.getURL().toString().replace(url.toString(), "");
                        // Entries whose URL does not contain the url text stay absolute and are
                        // dropped by the "http" check; names starting with "_" are dropped too.
                        if (!pasta.startsWith("http") && !pasta.startsWith("_")) {
                            lista.add(pasta);
                        }
                    }
                });

        return lista;
    }
}
