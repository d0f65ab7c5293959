/*
 * Switches an existing working copy to a repository URL at HEAD through SVNKit's update client,
 * after confirming that the repository and the local folder both exist. Output goes through the
 * formatBegin, formatMiddle and formatEnd calls inherited from BaseSvn. Each event the client
 * reports logs the affected file path in between.
 */
package br.com.pelveria.svn;

import java.io.File;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.wc.ISVNEventHandler;
import org.tmatesoft.svn.core.wc.SVNEvent;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNUpdateClient;

class SwitchSvn extends BaseSvn {

    /**
     * Construtor default
     *
     * @param log          Saida Log
     * @param login             Login
     * @param senha             Senha
     * @param outputStream Stream saida
     */
    public SwitchSvn(List<String> log, String login, String senha, OutputStream outputStream) {
        super(log, login, senha, outputStream);
    }

    /**
     * Throws a plain Exception before anything is logged if existeRepositorio is false or the
     * folder is missing.
     */
    public void switchSvn(URL urlRepositorio, File pastaTrabalho) throws Exception {
        if (!existeRepositorio(urlRepositorio)) {
            throw new Exception("Repositório " + urlRepositorio + " NÃO Localizado ");
        }

        if (!pastaTrabalho.exists()) {
            throw new Exception("Pasta trabalho " + pastaTrabalho.getAbsolutePath() + " NÃO Localizado ");
        }

        super.formatBegin("SWITCH");
        super.formatMiddle("FOLDER: " + pastaTrabalho.getAbsolutePath() + " URL: " + urlRepositorio);

        SVNUpdateClient updateClient = super.getUpdateClient();
        // The anonymous handler reaches the outer formatMiddle through SwitchSvn.this. Its empty
        // checkCancelled means the switch is never cancelled.
        updateClient.setEventHandler(new ISVNEventHandler() {
            @Override
            public void handleEvent(SVNEvent svnEvent, double v) {
                String mensagem = "SWITCH: " + svnEvent.getFile().getPath();
                SwitchSvn.this.formatMiddle(mensagem);
            }

            @Override
            public void checkCancelled() {
            }
        });

        // The URL's toString is parsed with parseURIEncoded, so its text must already be
        // URI-encoded. Peg and target revisions are both HEAD at infinite depth, with unversioned
        // obstructions not allowed and depth not sticky. The returned revision number is logged
        // afterwards.
        long numeroRevisao = updateClient.doSwitch(pastaTrabalho, SVNURL.parseURIEncoded(urlRepositorio.toString()),
                SVNRevision.HEAD, SVNRevision.HEAD, SVNDepth.INFINITY, false,
                false);

        super.formatMiddle("REVISÃO(ÕES) " + numeroRevisao);
        super.formatEnd("SWITCH");
    }
}
