/*
 * Runs SvnFachada end to end against a live Subversion server whose URL and credentials come from
 * environment variables. Each test uses its own repository folder, which checkoutNovaPasta creates
 * on the server through SVNKit directly and checks out into the JUnit temporary folder;
 * pastaComArquivoA then commits an a.txt into it. Commits go through the commit helper, which
 * targets the URL the working copy already points to, and the facade's log output lands in saida.
 */
package br.com.pelveria.svn;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNProperty;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNRevision;

/**
 * Testes da {@link SvnFachada} contra o servidor Subversion de scripts/servidor-svn.sh (SVN_URL, SVN_LOGIN, SVN_SENHA).
 * Cada teste trabalha numa pasta própria do repositório; as working copies ficam em {@link TempDir}.
 */
class SvnFachadaTest {

    /**
     * Read once when the class loads; nothing supplies defaults, so all three must be set before
     * the tests run.
     */
    private static final String URL_BASE = System.getenv("SVN_URL");

    private static final String LOGIN = System.getenv("SVN_LOGIN");

    private static final String SENHA = System.getenv("SVN_SENHA");

    /**
     * JUnit's default lifecycle builds a new instance per test method, so each test starts with an
     * empty stream and log.
     */
    private final ByteArrayOutputStream saida = new ByteArrayOutputStream();

    private final SvnFachada svn = new SvnFachada(LOGIN, SENHA, saida);

    @TempDir
    File temp;

    @Test
    void checkoutNaHeadENumaRevisaoAnterior() throws Exception {
        File wc = pastaComArquivoA("checkout", "a\n");
        // Reads the committed revision of a.txt through SVNKit before the delete, so a later
        // checkout at that number still brings the file back.
        long revisao = SVNClientManager.newInstance(null, LOGIN, SENHA).getWCClient()
                .doInfo(new File(wc, "a.txt"), SVNRevision.WORKING).getCommittedRevision().getNumber();
        svn.delete(url("checkout/a.txt"), "apaga a.txt");

        svn.checkout(url("checkout"), new File(temp, "head"));
        assertFalse(new File(temp, "head/a.txt").exists());
        svn.checkout(url("checkout"), new File(temp, "antiga"), revisao);
        assertEquals("a\n", Files.readString(new File(temp, "antiga/a.txt").toPath()));
    }

    @Test
    void commitAdicionaExcluiIgnoraEValidaUrl() throws Exception {
        File wc = pastaComArquivoA("commit", "apaga\n");
        // a.txt is removed from disk only, not through svn; the commit below must notice the
        // missing file and delete it on the server.
        Files.delete(new File(wc, "a.txt").toPath());
        escreve(new File(wc, "novo.txt"), "novo\n");
        escreve(new File(wc, "sub/interno/b.txt"), "b\n");
        escreve(new File(wc, "ignorado.txt"), "ignorado\n");
        escreve(new File(wc, "target/Classe.class"), "binario\n");

        // The ignore list names only ignorado.txt, so target/Classe.class has to stay out through
        // the build-folder rule checked in SvnUtilsTest.
        commit(wc, List.of("ignorado.txt"));

        assertTrue(svn.existeRepositorio(url("commit/novo.txt")));
        // The nested unversioned folders sub and interno had to be added along with b.txt for this
        // path to exist.
        assertTrue(svn.existeRepositorio(url("commit/sub/interno/b.txt")));
        assertFalse(svn.existeRepositorio(url("commit/a.txt")));
        assertFalse(svn.existeRepositorio(url("commit/ignorado.txt")));
        assertFalse(svn.existeRepositorio(url("commit/target")));

        // o próximo commit usa só a sua lista de ignorados e informa só as suas revisões
        commit(wc, null);
        assertTrue(svn.existeRepositorio(url("commit/ignorado.txt")));
        // reduce keeps the last REVISÃO line, from the commit just made, and it must list a single
        // revision, with no comma.
        String revisoes = svn.getLog().stream().filter(l -> l.startsWith("# REVISÃO(ÕES)")).reduce((a, b) -> b).orElseThrow();
        assertFalse(revisoes.contains(","), revisoes);

        // um arquivo versionado e modificado da lista de ignorados fica fora do commit
        escreve(new File(wc, "ignorado.txt"), "mudou\n");
        commit(wc, List.of("ignorado.txt"));
        assertEquals(List.of("MODIFIED"), svn.listaArquivoNaoComitado(wc).stream().map(StatusArquivoForm::getStatus).toList());

        // The working copy points to the commit folder, not the repository root, so the facade
        // refuses the commit and its message says so.
        Exception erro = assertThrows(Exception.class, () -> svn.commit(new URL(URL_BASE + "/"), wc, null, "outra url"));
        assertTrue(erro.getMessage().contains("não está apontando"), erro.getMessage());
    }

    @Test
    void commitComExternalsNaoFicaEmLaco() throws Exception {
        checkoutNovaPasta("externo-lib");
        File wc = checkoutNovaPasta("externo");
        // Sets svn:externals on the working copy root only (depth EMPTY), mapping a lib subfolder
        // to externo-lib; the commit below sends the property.
        SVNClientManager.newInstance(null, LOGIN, SENHA).getWCClient().doSetProperty(wc, SVNProperty.EXTERNALS,
                SVNPropertyValue.create("lib " + URL_BASE + "/externo-lib"), false, SVNDepth.EMPTY, null, null);
        commit(wc, null);
        File comExterno = new File(temp, "com-externo");
        // A fresh checkout also fetches the external into lib, giving a working copy with an
        // external for the next commit.
        svn.checkout(url("externo"), comExterno);
        escreve(new File(comExterno, "a.txt"), "a\n");

        // assertTimeoutPreemptively runs the commit in another thread and aborts it after 60
        // seconds, so a repeating commit fails instead of hanging.
        assertTimeoutPreemptively(Duration.ofSeconds(60), () -> commit(comExterno, null));
        assertTrue(svn.existeRepositorio(url("externo/a.txt")));
    }

    @Test
    void commitDesatualizadoAtualizaEParaNoConflito() throws Exception {
        // Five numbered lines leave room for edits on separate lines to merge cleanly and for one
        // line to clash.
        File wc1 = pastaComArquivoA("desatualizado", "l1\nl2\nl3\nl4\nl5\n");
        File texto1 = new File(wc1, "a.txt");
        File wc2 = new File(temp, "wc2");
        svn.checkout(url("desatualizado"), wc2);
        File texto2 = new File(wc2, "a.txt");

        escreve(texto1, "um\nl2\nl3\nl4\nl5\n");
        commit(wc1, null);
        escreve(texto2, "l1\nl2\nl3\nl4\ncinco\n");
        commit(wc2, null);
        svn.checkout(url("desatualizado"), new File(temp, "wc3"));
        assertEquals("um\nl2\nl3\nl4\ncinco\n", Files.readString(new File(temp, "wc3/a.txt").toPath()));

        escreve(texto2, "l1\nl2\ntres-B\nl4\ncinco\n");
        commit(wc2, null);
        escreve(texto1, "um\nl2\ntres-A\nl4\nl5\n");
        Exception conflito = assertThrows(Exception.class, () -> commit(wc1, null));
        assertTrue(conflito.getMessage().contains("conflito"), conflito.getMessage());
        Exception erro = assertThrows(Exception.class, () -> svn.verificaConflito(wc1));
        assertTrue(erro.getMessage().contains(texto1.getPath()), erro.getMessage());
    }

    @Test
    void copiaParaBranchETagEListaSoPastas() throws Exception {
        File wc = checkoutNovaPasta("copia");
        escreve(new File(wc, "trunk/a.txt"), "a\n");
        // branches holds a plain file too, so listBranches must skip it and return only the ramo
        // folder.
        escreve(new File(wc, "branches/LEIAME.txt"), "só pastas são branches\n");
        new File(wc, "tags").mkdirs();
        commit(wc, null);

        svn.copy(url("copia/trunk"), url("copia/branches/ramo"), "branch");
        svn.copy(url("copia/trunk"), url("copia/tags/1.0"), "tag");

        assertEquals(List.of("ramo"), svn.listBranches(URL_BASE + "/copia"));
        assertEquals(List.of("1.0"), svn.listTags(URL_BASE + "/copia"));
        assertThrows(Exception.class, () -> svn.copy(url("copia/trunk"), url("copia/branches/ramo"), "já existe"));
        assertThrows(Exception.class, () -> svn.copy(url("copia/nao-existe"), url("copia/tags/2.0"), "sem origem"));
    }

    @Test
    void deleteApagaUrlERecusaUrlInexistente() throws Exception {
        checkoutNovaPasta("exclusao");

        svn.delete(url("exclusao"), "apaga");

        assertFalse(svn.existeRepositorio(url("exclusao")));
        assertThrows(Exception.class, () -> svn.delete(url("exclusao"), "de novo"));
    }

    @Test
    void switchLevaWorkingCopyParaOBranch() throws Exception {
        File wc = pastaComArquivoA("switch", "a\n");
        // The branch is copied before so-trunk.txt is committed, so after the switch that file
        // must vanish while a.txt stays.
        svn.copy(url("switch"), url("switch-ramo"), "branch");
        escreve(new File(wc, "so-trunk.txt"), "trunk\n");
        commit(wc, null);

        svn.switchSvn(url("switch-ramo"), wc);

        // getRepositorio returns the URL with a trailing slash, hence the slash in the expected
        // value.
        assertEquals(url("switch-ramo/"), svn.getRepositorio(wc));
        assertTrue(new File(wc, "a.txt").exists());
        assertFalse(new File(wc, "so-trunk.txt").exists());
        assertThrows(Exception.class, () -> svn.switchSvn(url("switch-ramo"), new File(temp, "nao-existe")));
    }

    @Test
    void mergeReintegraBranchNoTrunk() throws Exception {
        File wc = pastaComArquivoA("merge", "original\n");
        svn.copy(url("merge"), url("merge-ramo"), "branch");
        File ramo = new File(temp, "ramo");
        svn.checkout(url("merge-ramo"), ramo);
        escreve(new File(ramo, "a.txt"), "alterado no branch\n");
        commit(ramo, null);
        File trunk = new File(temp, "trunk");
        svn.checkout(url("merge"), trunk);

        // Merge only changes the trunk working copy; the assertion reads the file on disk and no
        // commit follows.
        svn.merge(url("merge-ramo"), trunk);

        assertEquals("alterado no branch\n", Files.readString(new File(trunk, "a.txt").toPath()));
    }

    @Test
    void statusListaModificadosENaoVersionados() throws Exception {
        File wc = pastaComArquivoA("status", "a\n");
        escreve(new File(wc, "a.txt"), "mudou\n");
        escreve(new File(wc, "novo.txt"), "novo\n");

        Collection<String> status = svn.listaArquivoNaoComitado(wc).stream()
                .map(s -> s.getStatus() + " " + s.getArquivo()).collect(Collectors.toSet());

        assertTrue(status.contains("MODIFIED " + new File(wc, "a.txt").getPath()), status.toString());
        assertTrue(status.contains("UNVERSIONED " + new File(wc, "novo.txt").getPath()), status.toString());
        // The temporary folder itself is not a working copy, yet here the result is an empty list,
        // while descarte and cleanup below throw.
        assertTrue(svn.listaArquivoNaoComitado(temp).isEmpty());
    }

    @Test
    void diferencaArquivoMostraLinhaAdicionada() throws Exception {
        File wc = pastaComArquivoA("diff", "a\n");
        File arquivo = new File(wc, "a.txt");
        escreve(arquivo, "a\nlinha nova\n");

        assertTrue(svn.diferencaArquivo(arquivo.getPath()).contains("+linha nova"));
        assertThrows(Exception.class, () -> svn.diferencaArquivo(new File(wc, "nao-existe.txt").getPath()));
    }

    @Test
    void descarteReverteEApagaNaoVersionados() throws Exception {
        File wc = pastaComArquivoA("descarte", "original\n");
        escreve(new File(wc, "a.txt"), "mudou\n");
        // Writing into novo/ creates an unversioned folder, which descarte must remove as a whole,
        // not just its file.
        escreve(new File(wc, "novo/b.txt"), "novo\n");

        svn.descarte(wc, saida);

        assertEquals("original\n", Files.readString(new File(wc, "a.txt").toPath()));
        assertFalse(new File(wc, "novo").exists());
        assertThrows(Exception.class, () -> svn.descarte(temp, saida));
    }

    @Test
    void cleanupNaWorkingCopyEForaDela() throws Exception {
        File wc = checkoutNovaPasta("cleanup");

        assertDoesNotThrow(() -> svn.cleanup(wc));
        assertThrows(Exception.class, () -> svn.cleanup(temp));
    }

    @Test
    void logGuardaCadaOperacaoEEsvaziaComLimpaLog() throws Exception {
        File wc = checkoutNovaPasta("log");
        assertTrue(svn.getLog().get(0).startsWith("# INICIO CHECKOUT"));
        assertTrue(svn.getLog().get(svn.getLog().size() - 1).startsWith("# FIM CHECKOUT"));
        assertTrue(saida.toString().contains("# FIM CHECKOUT"));

        // limpaLog empties the in-memory log, so the status call that follows must be its first
        // entry, logged as STATUS.
        svn.limpaLog();
        svn.listaArquivoNaoComitado(wc);

        assertTrue(svn.getLog().get(0).startsWith("# INICIO STATUS"), svn.getLog().toString());
        assertTrue(svn.getLog().stream().noneMatch(l -> l.contains("CHECKOUT")));
    }

    private File checkoutNovaPasta(String nome) throws Exception {
        // Creates the folder on the server through SVNKit directly, without the facade; only the
        // checkout goes through it.
        SVNClientManager.newInstance(null, LOGIN, SENHA).getCommitClient()
                .doMkDir(new SVNURL[] { SVNURL.parseURIEncoded(URL_BASE + "/" + nome) }, "cria " + nome);
        File wc = new File(temp, nome);
        svn.checkout(url(nome), wc);
        return wc;
    }

    private File pastaComArquivoA(String nome, String texto) throws Exception {
        File wc = checkoutNovaPasta(nome);
        escreve(new File(wc, "a.txt"), texto);
        commit(wc, null);
        return wc;
    }

    private void commit(File wc, Collection<String> ignora) throws Exception {
        // Targets the URL the working copy already points to, which satisfies the facade's URL
        // check; ignora may be null for no extra exclusions.
        svn.commit(svn.getRepositorio(wc), wc, ignora, "teste");
    }

    private static URL url(String caminho) throws Exception {
        return new URL(URL_BASE + "/" + caminho);
    }

    private static void escreve(File arquivo, String texto) throws Exception {
        // Creating parent folders lets tests write nested paths such as sub/interno/b.txt;
        // writeString replaces any existing content, which is how tests modify tracked files.
        arquivo.getParentFile().mkdirs();
        Files.writeString(arquivo.toPath(), texto);
    }
}
