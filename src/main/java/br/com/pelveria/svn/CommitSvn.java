package br.com.pelveria.svn;

import br.com.pelveria.util.LogUtils;
import br.com.pelveria.util.SleepUtils;

import java.io.File;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.wc.ISVNEventHandler;
import org.tmatesoft.svn.core.wc.ISVNStatusHandler;
import org.tmatesoft.svn.core.wc.SVNCommitClient;
import org.tmatesoft.svn.core.wc.SVNEvent;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNStatusType;

/**
 * Classe que facilita a operação realizar o commit<br>
 * <p>
 * <b>Descrição:</b> Não somente submete para o repositório o código a ser preparado para a criação de uma nova versão
 * <p>
 * <b>Objetivo:</b> Verifica os status dos arquivo(s) e pasta(s) da working copy e toma decisões sobre a necessidade de realizar um add,
 * um delete ou ignorá-los. Caso existam arquivo(s) ou pasta(s) em conflito será lançada exceção e não serão submetidos nenhum dos
 * arquivos presentes na pasta de trabalho.
 * <p>
 * <b>Uso:</b> Submete todos os arquivos modificados da working copy, exceto aqueles cujos nomes constem na lista de arquivos a ignorar.
 * <p>
 * <b>Restrições:</b> Caso exista algum arquivo ou pasta em conflito é disparada uma exceção. Quando a working copy está desatualizada é
 * realizado um update antes de nova tentativa; os demais erros disparam exceção.
 *
 */
class CommitSvn extends BaseSvn {

    private final List<String> listaFileConflit = new ArrayList<>();

    private final Set<String> listFileIgnoreUser = new HashSet<>();

    private final List<File> listFile = new ArrayList<>();

    private final List<Long> listRevision = new ArrayList<>();

    /**
     * Runs once per item reported by the status pass and also schedules adds and deletes, so a
     * status pass changes the working copy. The order of checks matters: the user's ignore list
     * wins over everything, then unchanged items, then conflicts.
     */
    private final transient ISVNStatusHandler isvnStatusHandler = status -> {
        String mensagem = status.getNodeStatus().toString().toUpperCase() + ": " + status.getFile().getAbsolutePath();
        System.out.println(mensagem);
        boolean commitArquivo = true;
        // Matches by file name only, so an entry ignores files of that name in any folder.
        if (listFileIgnoreUser.contains(status.getFile().getName())) {
            commitArquivo = false;
            mensagem = "IGNORADO: " + status.getFile();
        } else if (status.getNodeStatus().equals(SVNStatusType.STATUS_NORMAL) || status.getNodeStatus().equals(SVNStatusType.STATUS_INCOMPLETE)
                || status.getNodeStatus().equals(SVNStatusType.STATUS_EXTERNAL)) {
            commitArquivo = false;
        } else if (status.isConflicted()) {
            // Conflicted items stay in the commit list, but verificaConflito throws once the pass
            // ends, so they are never sent.
            listaFileConflit.add(status.getFile().getPath() + "\n");
            mensagem = "CONFLITO: " + status.getFile();
        } else if (SvnUtils.ignoraCommitArquivoOuPasta(status.getFile())) {
            mensagem = "IGNORADO: " + status.getFile();
            commitArquivo = false;
        } else if (SVNStatusType.STATUS_UNVERSIONED.equals(status.getNodeStatus())) {
            // Depth EMPTY adds only this item; the contents of a new folder show up as unversioned
            // on the next status pass, which is why commit loops.
            getWCClient().doAdd(status.getFile(), true, false, false, SVNDepth.EMPTY, false, false);
            mensagem = "ADD: " + status.getFile();
        } else if (SVNStatusType.MISSING.equals(status.getNodeStatus()) || SVNStatusType.STATUS_MISSING.equals(status.getNodeStatus())) {
            //Marca para exclusão arquivos/pastas removidos fisicamente da working copy
            getWCClient().doDelete(status.getFile(), true, false, false);
            mensagem = "DELETE_PHISICAL: " + status.getFile();
        }

        formatMiddle(mensagem);

        if (commitArquivo) {
            listFile.add(status.getFile());
        }

    };

    private final transient ISVNEventHandler eventHandlerCommit = new ISVNEventHandler() {
        @Override
        public void checkCancelled() {
            //Nada implementado
        }

        @Override
        public void handleEvent(SVNEvent svnEvent, double progress) {
            if (svnEvent.getFile() != null) {
                String mensagem = "COMMIT: " + svnEvent.getFile();
                formatMiddle(mensagem);
            }
        }
    };

    public CommitSvn(List<String> log, String login, String senha, OutputStream outputStream) {
        super(log, login, senha, outputStream);
    }

    public void commit(URL urlRepositorio, File pastaTrabalho, Collection<String> listaArquivoIgnora, String comentario) throws Exception {
        // Per-call state is cleared only here; the overload with tentativa keeps adding to it, so
        // retries add the same ignore names again and the set drops the duplicates.
        listRevision.clear();
        listFileIgnoreUser.clear();
        commit(urlRepositorio, pastaTrabalho, listaArquivoIgnora, comentario, 0);
    }

    /**
     * Valida o repositório enviando por parâmetro e confirma se este está submetidos mudanças para este
     * 
     * @param urlRepositorio
     *            {@link URL} do respositório
     * @param pastaTrabalho
     *            caminho onde localiza-se a working copy
     * @param listaArquivoIgnora
     *            {@link Collection<String>}
     * @param comentario
     *            {@link String}
     * @param tentativa
     *            número da tentativa atual
     * @throws Exception
     *             caso não seja possível realizar commit
     */
    public void commit(URL urlRepositorio, File pastaTrabalho, Collection<String> listaArquivoIgnora, String comentario, int tentativa) throws Exception {
        if (!existeRepositorio(urlRepositorio)) {
            throw new Exception("Repositório " + urlRepositorio + " NÃO Localizado ");
        }
        if (!pastaTrabalho.exists()) {
            throw new Exception("Pasta trabalho " + pastaTrabalho.getAbsolutePath() + " NÃO Localizado ");
        }
        if (listaArquivoIgnora != null) {
            listFileIgnoreUser.addAll(listaArquivoIgnora);
        }

        URL urlWorkingCopy = getRepositorio(pastaTrabalho);
        validaRepositorio(urlRepositorio, pastaTrabalho, urlWorkingCopy);

        formatBegin("COMMIT");
        formatMiddle("FOLDER: " + pastaTrabalho.getAbsolutePath() + " URL: " + urlWorkingCopy);

        // Repeats status and commit until a pass finds nothing to send, e.g. a new folder is
        // committed in one round and its files in the next.
        do {
            this.listFile.clear();
            verificaConflito(pastaTrabalho);

            File[] arrayFile;
            if (listFile.isEmpty()) {
                break;
            } else {
                arrayFile = new File[listFile.size()];
                int i = 0;
                for (File file : listFile) {
                    arrayFile[i++] = file;
                }
            }
            try {
                SVNCommitClient svnCommitClient = getCommitClient();
                svnCommitClient.setEventHandler(eventHandlerCommit);
                SVNCommitInfo svnCommitInfo = svnCommitClient.doCommit(arrayFile, false, comentario, null, null, false, true, SVNDepth.INFINITY);
                // A value of -1 means no revision was created, so nothing is recorded.
                if (svnCommitInfo.getNewRevision() > -1) {
                    listRevision.add(svnCommitInfo.getNewRevision());
                }
            } catch (SVNException svnException) {
                // Recognised by message text; after the update, the loop rescans and commits
                // again.
                if (svnException.getMessage().contains("is out of date")) {
                    UpdateSvn updateSvn = new UpdateSvn(this.log, this.login, this.senha, this.outputStream);
                    updateSvn.update(urlRepositorio, pastaTrabalho);
                } else if (svnException.getMessage().contains("is not under version control") && svnException.getMessage().contains("-left.r")) {
                    LogUtils.generate(svnException);
                    SleepUtils.pauseSeconds(1);
                    // Tentativa starts at 0, so there are up to three retries, each after a
                    // one-second pause, before giving up; each retry runs a full commit with its
                    // own begin and end log lines.
                    if (tentativa < 3) {
                        commit(urlRepositorio, pastaTrabalho, listaArquivoIgnora, comentario, tentativa + 1);
                    } else {
                        throw new Exception(svnException.getMessage());
                    }
                } else {
                    throw new Exception(svnException.getMessage());
                }
            }
        } while (!listFile.isEmpty());

        formatMiddle("REVISÃO(ÕES): " + listRevision);
        formatEnd("COMMIT");
    }

    private static void validaRepositorio(URL urlRepositorio, File pastaTrabalho, URL urlWorkingCopy) throws Exception {
        // Treats http and https as the same repository; everything else, including the trailing
        // slash, must match exactly.
        if (!urlWorkingCopy.toURI().toString().replace("https:", "http:").equals(urlRepositorio.toURI().toString().replace("https:", "http:"))) {
            throw new Exception(String.format("Working Copy %s não está apontando para URL %s", pastaTrabalho, urlRepositorio));
        }
    }

    /**
     * Se não existe conflitos, apenas informa arquivos que podem ser submetidos, ao encontrar potenciais conflitos dispara uma exceção
     * 
     * @param pastaTrabalho
     *            pasta working copy com as mudanças
     * @throws Exception
     *             se há potencial conflito
     */
    public void verificaConflito(File pastaTrabalho) throws Exception {
        if (!pastaTrabalho.exists()) {
            throw new Exception("Pasta trabalho " + pastaTrabalho.getAbsolutePath() + " NÃO Localizado");
        }

        // Cleared before each pass so that only conflicts from this scan are reported.
        listaFileConflit.clear();
        getStatusClient().doStatus(pastaTrabalho, SVNRevision.HEAD, SVNDepth.INFINITY, false, false, false, false, isvnStatusHandler, listaFileConflit);

        // Thrown only after the full pass, so adds and deletes for other items may already be
        // scheduled.
        if (!listaFileConflit.isEmpty()) {
            throw new Exception("Existe(m) arquivo(s) em conflito em " + listaFileConflit);
        }
    }
}
