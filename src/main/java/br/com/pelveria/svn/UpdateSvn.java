/*
 * Updates an existing working copy to HEAD through SVNKit's update client, after checking that the
 * repository and the folder exist. Every file event is logged through the inherited formatMiddle,
 * and the final revision number is logged at the end.
 */
package br.com.pelveria.svn;

import java.io.File;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.wc.ISVNEventHandler;
import org.tmatesoft.svn.core.wc.SVNEvent;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNUpdateClient;

class UpdateSvn extends BaseSvn {

    private static final long serialVersionUID = 1196865122154368792L;

    /**
     * Contsrutor default.
     *
     * @param log          Saida Log
     * @param login             Login
     * @param senha             Senha
     * @param outputStream Stream saida
     */
    public UpdateSvn(List<String> log, String login, String senha, OutputStream outputStream) {
        super(log,login, senha, outputStream);
    }

    /**
     * Both existence checks throw before the handler is installed or anything is logged.
     */
    public void update(URL urlRepositorio, File pastaTrabalho) throws Exception {
        if (!existeRepositorio(urlRepositorio)) {
            throw new Exception("Repositório " + urlRepositorio.toString() + " NÃO Localizado ! ");
        }
        if (!pastaTrabalho.exists()) {
            throw new Exception("Pasta de trabalhado " + pastaTrabalho.getAbsolutePath() + " NÃO Localizado ! ");
        }
        SVNUpdateClient updateClient = super.getUpdateClient();
        updateClient.setEventHandler(new ISVNEventHandler() {
            @Override
            public void handleEvent(SVNEvent svnEvent, double v) {
                String mensagem = "UPDATE: " + svnEvent.getFile().getPath();
                UpdateSvn.this.formatMiddle(mensagem);
            }

            @Override
            public void checkCancelled() {
            }
        });
        // With externals not ignored, svn:externals definitions are fetched along with the working
        // copy.
        updateClient.setIgnoreExternals(false);

        super.formatBegin("UPDATE");
        // Unlike the switch, both flags are true here: unversioned obstructions are allowed and
        // the infinite depth is made sticky.
        long numeroRevisao = updateClient.doUpdate(pastaTrabalho, SVNRevision.HEAD, SVNDepth.INFINITY, true, true);

        super.formatMiddle("REVISÃO(ÕES) " + numeroRevisao);
        super.formatBegin("FIM");
    }
}
