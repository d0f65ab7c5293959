/*
 * Deletes a path directly in the repository by URL, as one commit and without any working copy. It
 * first checks through existeRepositorio that something exists at the URL. It then registers a
 * handler that logs each affected file and runs doDelete with the given message. Last, it writes a
 * summary block with the URL and the new revision to the shared log list and outputStream.
 */
package br.com.pelveria.svn;

import java.io.OutputStream;
import java.net.URL;
import java.util.List;

import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.wc.ISVNEventHandler;
import org.tmatesoft.svn.core.wc.SVNCommitClient;
import org.tmatesoft.svn.core.wc.SVNEvent;

/**
 * Classe responsável por excluir arquivos/pastas diretamente do repositório SVN
 *
 */
class DeleteSvn extends BaseSvn {

    private static final long serialVersionUID = -5194625034163786062L;

    public DeleteSvn(List<String> log, String login, String senha, OutputStream outputStream) {
        super(log, login, senha, outputStream);
    }

    public void delete(URL urlRepositorio, String comentario) throws Exception {

        // Stops before any commit when checkPath at the latest revision reports no node at the
        // URL.
        if (existeRepositorio(urlRepositorio) == false) {
            throw new Exception("Repositório " + urlRepositorio.toString() + " NÃO localizado");
        }

        SVNURL[] arraySvnUrl = { SVNURL.parseURIEncoded(urlRepositorio.toString()) };

        SVNCommitClient svnCommitClient = getCommitClient();
        svnCommitClient.setEventHandler(new ISVNEventHandler() {
            @Override
            public void checkCancelled() {
                //Nada implementado
            }

            @Override
            public void handleEvent(SVNEvent svnEvent, double arg1) {

                // Events that carry no local file are skipped, so getPath is never called on null.
                if (svnEvent.getFile() == null) {
                    return;
                }

                String mensagem = "DELETE_PHISICAL: " + svnEvent.getFile().getPath();
                formatMiddle(mensagem);

            }
        });
        // The array holds one URL, so the whole deletion is one commit and yields one revision
        // number.
        SVNCommitInfo svnCommitInfo = svnCommitClient.doDelete(arraySvnUrl, comentario);

        formatBeginMiddleEnd("DELETE_PHISICAL", new String[] { "URL: " + urlRepositorio, "REVISÃO(ÕES): " + svnCommitInfo.getNewRevision() }, this.outputStream);

    }

}
