/*
 * JUnit tests that drive the revdet applet on the AWT event thread and check its grid state.
 * ouvrir builds the applet with a stub that serves parameters from a map, runs init and start,
 * shows it in a frame, then paints D once. appuyer fires a button's action and repaints, so each
 * assertion sees the state after a paint. saisir only changes a field's text, and the tests check
 * its effect after a later button press. fermer disposes every frame after each test.
 */
import static org.junit.Assert.assertEquals;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Button;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

// Les tests tournent sous Xvfb ; AWT est piloté sur son fil d'événements.
public class revdetTest {
	revdet a;

	/**
	 * Lets the lambdas given to edt throw checked exceptions.
	 */
	interface action { void faire() throws Exception; }

	/**
	 * Runs x synchronously on the event thread; a checked exception is wrapped, and invokeAndWait
	 * rethrows it as an InvocationTargetException, so the test fails.
	 */
	static void edt(action x) throws Exception {
		EventQueue.invokeAndWait(() -> {
			try {x.faire();} catch (Exception e) {throw new RuntimeException(e);}
		});
	}

	// l'applet dans un Frame comme main() l'y met, avec les paramètres d'un hôte
	void ouvrir(String... params) throws Exception {
		// Parameters come as name/value pairs, so an odd count throws on params[i+1].
		Map<String,String> m = new HashMap<>();
		for(int i=0; i<params.length; i+=2)
			m.put(params[i], params[i+1]);
		edt(() -> {
			a = new revdet();
			a.setStub(new AppletStub(){
				public boolean isActive(){ return true; }
				public URL getDocumentBase(){ return null; }
				public URL getCodeBase(){ return null; }
				// Names not given to ouvrir return null from the map.
				public String getParameter(String nom){ return m.get(nom); }
				public AppletContext getAppletContext(){ return null; }
				public void appletResize(int w, int h){}
			});
			a.init();
			a.start();
			Frame fr = new Frame("revdet");
			fr.add(a);
			fr.setSize(500,400);
			fr.setVisible(true);
		});
		peindre();
	}

	void peindre() throws Exception {
		// Calls paint directly with D's own Graphics, so the painting has finished before edt
		// returns.
		edt(() -> a.D.paint(a.D.getGraphics()));
	}

	void appuyer(Button b) throws Exception {
		// dispatchEvent delivers the event to the button's listeners at once, with the label as
		// the action command.
		edt(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel())));
		peindre();
	}

	void saisir(TextField tf, String texte) throws Exception {
		edt(() -> tf.setText(texte));
	}

	// les champs montrent les valeurs employées
	void montre(String pra, String pase, String pesa, String nsimul){
		assertEquals(pra, a.C.tpra.getText());
		assertEquals(pase, a.C.tpase.getText());
		assertEquals(pesa, a.C.tpesa.getText());
		assertEquals(nsimul, a.C.tsimul.getText());
	}

	int allumes(){
		int k = 0;
		// Counts the true entries among the first n of rev.
		for(int i=0; i<a.D.n; i++)
			if(a.D.rev[i]) k++;
		return k;
	}

	@After
	public void fermer() throws Exception {
		edt(() -> {for(Frame f : Frame.getFrames()) f.dispose();});
	}

	@Test
	public void demarrage() throws Exception {
		// Once main has run, the applet is taken from the visible frame titled revdet.
		edt(() -> revdet.main(new String[0]));
		edt(() -> {
			for(Frame f : Frame.getFrames())
				if(f.isVisible() && f.getTitle().equals("revdet")) a = (revdet)f.getComponent(0);
		});
		peindre();
		assertEquals("nb de réverbères : 400", a.C.lbln.getText());
		assertEquals(400, a.D.n);
		// The first paint leaves the default 400 lamps half lit and runs no simulation.
		assertEquals(200, allumes());
		assertEquals(0, a.D.totsimul);
	}

	@Test
	public void parametres() throws Exception {
		// "x" is not a number, so pesa falls back to 0.5.
		ouvrir("lignes", "5", "colonnes", "20", "pra", "0.25", "pase", "0.6", "pesa", "x");
		assertEquals(100, a.D.n);
		assertEquals(25, allumes());
		assertEquals(0.6, a.D.pase, 0);
		assertEquals(0.5, a.D.pesa, 0);
		assertEquals(100, a.D.nsimul);
		montre("0.25", "0.6", "0.5", "100");
	}

	@Test
	public void ok() throws Exception {
		ouvrir();
		saisir(a.C.tpra, "0.3");
		saisir(a.C.tsimul, "1");
		appuyer(a.C.raz);
		// A pra of 0.3 on the default 400 lamps lights 0.3 × 400 = 120.
		assertEquals(120, allumes());
		appuyer(a.C.ok);
		assertEquals(1, a.D.totsimul);
		assertEquals(284, allumes());
	}

	@Test
	public void raz() throws Exception {
		ouvrir();
		appuyer(a.C.ok);
		// The default nsimul of 100 gives 100 steps on one press.
		assertEquals(100, a.D.totsimul);
		saisir(a.C.tpra, "0.3");
		appuyer(a.C.raz);
		assertEquals(0, a.D.totsimul);
		assertEquals(120, allumes());
		// un réaffichage sans bouton ne lance pas la simulation
		peindre();
		assertEquals(0, a.D.totsimul);
		assertEquals(120, allumes());
		appuyer(a.C.ok);
		assertEquals(100, a.D.totsimul);
	}

	@Test
	public void champs() throws Exception {
		ouvrir();
		saisir(a.C.tpra, "abc");
		saisir(a.C.tpase, "1.7");
		saisir(a.C.tpesa, "-0.2");
		saisir(a.C.tsimul, "-4");
		appuyer(a.C.ok);
		// "abc" falls back to 0.5, 1.7 is clamped to 1, -0.2 to 0 and -4 to 0, so no step runs.
		assertEquals(0.5, a.D.pra, 0);
		assertEquals(1, a.D.pase, 0);
		assertEquals(0, a.D.pesa, 0);
		assertEquals(0, a.D.nsimul);
		assertEquals(0, a.D.totsimul);
		montre("0.5", "1.0", "0.0", "0");
	}

	// une grille plus large ou plus haute que le dessin est coupée à sa taille
	@Test
	public void grillecoupee() throws Exception {
		ouvrir("lignes", "4", "colonnes", "1000");
		assertEquals(4, a.D.lignes);
		assertEquals(a.D.W, a.D.colonnes);
		coupee();
		// Closes the first frame before the second grid is opened.
		fermer();
		ouvrir("lignes", "1000", "colonnes", "10");
		assertEquals(a.D.Hm20, a.D.lignes);
		assertEquals(10, a.D.colonnes);
		coupee();
	}

	void coupee() throws Exception {
		// The clipped grid still holds lignes × colonnes lamps, half of them lit.
		assertEquals(a.D.lignes*a.D.colonnes, a.D.n);
		assertEquals(a.D.n/2, allumes());
		appuyer(a.C.ok);
		assertEquals(100, a.D.totsimul);
	}
}
