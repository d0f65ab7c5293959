package br.com.pelveria.svn;

import java.io.File;
import java.io.OutputStream;
import java.io.Serial;
import java.util.ArrayList;
import java.util.List;

import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.wc.ISVNStatusHandler;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNStatus;
import org.tmatesoft.svn.core.wc.SVNStatusClient;
import org.tmatesoft.svn.core.wc.SVNStatusType;

/**
 * Classe utilizada para obter status de um repositório do subversion
 */
public class StatusSvn extends BaseSvn {

    @Serial
    private static final long serialVersionUID = -7046346153335029307L;

    public StatusSvn(List<String> log, String login, String senha, OutputStream outputStream) {
        super(log, login, senha, outputStream);
    }

    /**
     * Returns an empty list, not an error, when the folder is missing or has no ".svn" directly
     * inside it; a folder whose ".svn" is only in a parent also gets an empty list.
     */
    public List<StatusArquivoForm> status(File pastaTrabalho) throws Exception {
        List<StatusArquivoForm> listaStatusArquivo = new ArrayList<>();

        //verifica se a pasta de trabalho existe
        if (!pastaTrabalho.exists()) {
            return listaStatusArquivo;
        }

        //VERIFICA SE NO DIRETORIO DA PASTA DE TRABALHO EXISTE A PASTA .SVN, CASO NÃO
        //EXISTA RETORNA A LISTA VAZIA
        File pastaSvn = new File(pastaTrabalho.getAbsolutePath().concat("/.svn"));
        if (!pastaSvn.exists()) {
            return listaStatusArquivo;
        }

        //EFETUA UM STATUS NO SVN PARA LISTAR OS ARQUIVOS E PASTAS NÃO COMITADOS
        try {
            final SVNStatusClient statusClient = getStatusClient();

            formatBegin("STATUS");

            /*
             * SINCRONIZA ESTADO DE PASTAS PARA VERIFICAR SE TODOS OS ARQUIVOS E PASTAS ESTÃO COMITADOS
             */
            ISVNStatusHandler statusHandler = new ISVNStatusHandler() {
                @Override
                public void handleStatus(SVNStatus svnStatus) {
                    // Every entry is printed to stdout, including those filtered out below.
                    SVNStatusType statusType = svnStatus.getNodeStatus();
                    String mensagem = "STATUS: " + svnStatus.getFile().getPath() + " - " + statusType.toString().toUpperCase();
                    System.out.println(mensagem);
                    // Keeps all entries except normal and ignored ones and those
                    // SvnUtils.ignoraCommitArquivoOuPasta excludes; only kept entries go to the
                    // log.
                    if (statusType != SVNStatusType.STATUS_NORMAL && statusType != SVNStatusType.STATUS_IGNORED &&
                            !SvnUtils.ignoraCommitArquivoOuPasta(svnStatus.getFile())) {
                        formatMiddle(mensagem);
                        StatusArquivoForm statusArquivoForm = new StatusArquivoForm(statusType.toString().toUpperCase(),
                                svnStatus.getFile().getPath());
                        listaStatusArquivo.add(statusArquivoForm);
                    }
                }
            };
            /*
             * gets the status of or differences between the working copy and the
             * repository for files and directories depending on the specified depth
             * synchronously. All the gathered information is handled by a working copy
             * API status handler.
             */
            statusClient.doStatus(pastaTrabalho, SVNRevision.HEAD, SVNDepth.INFINITY, false, false, false, false,
                    statusHandler, null);

            formatBegin("FIM");
            return listaStatusArquivo;
        } catch (SVNException e) {
            // Only the message is kept; the SVNException cause is not attached.
            throw new Exception(e.getMessage());
        }
    }
}
