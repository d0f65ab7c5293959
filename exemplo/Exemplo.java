/*
 * Demonstrates SvnFachada against the repository named by SVN_URL. It checks the repository out
 * into a new temporary folder, creates trunk, branches and tags with two files in trunk, and
 * prints their status. It then commits, copies trunk to branches/versao-1 by URL, and prints the
 * branch list.
 */
import br.com.pelveria.svn.StatusArquivoForm;
import br.com.pelveria.svn.SvnFachada;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

/**
 * Exemplo de uso da {@link SvnFachada}: checkout, status, commit, cópia para branches e lista de branches.
 * Lê SVN_URL, SVN_LOGIN e SVN_SENHA do ambiente (ver scripts/servidor-svn.sh).
 */
public class Exemplo {

    public static void main(String[] args) throws Exception {
        String url = System.getenv("SVN_URL");
        SvnFachada svn = new SvnFachada(System.getenv("SVN_LOGIN"), System.getenv("SVN_SENHA"), System.out);

        // A new empty folder is made on every run, and nothing deletes it afterwards.
        File pastaTrabalho = Files.createTempDirectory("exemplo-svn").toFile();
        svn.checkout(new URL(url), pastaTrabalho);

        File trunk = new File(pastaTrabalho, "trunk");
        // The boolean results of these mkdirs calls are ignored.
        trunk.mkdirs();
        new File(pastaTrabalho, "branches").mkdirs();
        new File(pastaTrabalho, "tags").mkdirs();
        Files.writeString(new File(trunk, "LEIAME.txt").toPath(), "Primeiro arquivo\n");
        Files.writeString(new File(trunk, "Principal.java").toPath(), "public class Principal {\n}\n");

        List<StatusArquivoForm> naoComitados = svn.listaArquivoNaoComitado(pastaTrabalho);
        naoComitados.forEach(s -> System.out.println(s.getStatus() + " " + s.getArquivo()));

        svn.commit(svn.getRepositorio(pastaTrabalho), pastaTrabalho, List.of(), "Estrutura inicial");
        // These URLs are built by string concatenation, so an SVN_URL ending in a slash yields a
        // double slash.
        svn.copy(new URL(url + "/trunk"), new URL(url + "/branches/versao-1"), "Branch versao-1");

        System.out.println("Branches: " + svn.listBranches(url));
    }
}
