import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Random;

public class revdet extends Applet {
	static final long serialVersionUID = 180213L;
	controles C; //control class
	dessin D; //drawing class
	
	private int paramint(String paramName, int defaultValue){
		int valeur;
		// A missing or unparsable parameter yields the default.
		try {valeur = Integer.parseInt(getParameter(paramName));} catch (NumberFormatException|NullPointerException e) {
				valeur = defaultValue;
		}
		return valeur;
	}
	
	private double paramdouble(String paramName, double defaultValue){
		double valeur;
		try {valeur = Double.parseDouble(getParameter(paramName));} catch (NumberFormatException|NullPointerException e) {
				valeur = defaultValue;
		}
		return valeur;
	}

	public void init(){
		setLayout(new BorderLayout());
		D = new dessin(paramint("lignes", 10),paramint("colonnes", 40),paramdouble("pra", .5),paramdouble("pase", .8),paramdouble("pesa", .5),paramint("nsimul", 100));
		C = new controles(D);
		// paint writes to C.lbln, so C must be linked before the first repaint.
		D.C = C;
		add(C, BorderLayout.NORTH);
		add(D, BorderLayout.CENTER);
	}
	
	public void destroy(){
		remove(D);
		remove(C);
	}
	
	public String getAppletInfo(){
		return "revdet par a. Martin";
	}

	protected class dessin extends Canvas{
		static final long serialVersionUID = 180213L;

		int lignes,colonnes,nsimul,n,nrayon,H,Hm20,W,npash,npasw,an,en,totsimul;
		int[] index; //index pour permutations aléatoires
		double pase,pesa,pra;
		Random rnd;
		boolean[] rev;
		boolean raz,simul;
		controles C;
		Image img;
		Graphics g;

		public dessin(int nlignes, int ncolonnes, double p_ra, double p_ase, double p_esa, int nbsimul){
			lignes = nlignes;
			colonnes = ncolonnes;
			pra = p_ra;
			pase = p_ase;
			pesa = p_esa;
			nsimul = nbsimul;
			n = nlignes*ncolonnes; // nombre de réverbères = tableau de boolean
			rev = new boolean[n];
			index = new int[n];
			rnd = new Random();
			raz = true;
			simul = true;
			setFont(new Font ("Arial", Font.PLAIN, 10));
		}

		private void prevdet(Graphics gr){
			g.setColor(Color.black);
			g.fillRect(0, 0, W, H);
			int nballumes = 0;
			int ih = 0;
			int iw = 0;
			int k = 0;
			for(int i=0; i<lignes; i++){
				for(int j=0; j<colonnes; j++){
					if(rev[k]){
						nballumes++;
						g.setColor(Color.yellow);
					}else{
						g.setColor(Color.darkGray);						
					}
					g.fillOval(iw, ih, nrayon, nrayon);
					k++;
					iw+=npasw;
				}
				iw = 0;
				ih+=npash;
			}
			g.setColor(Color.white);
			g.drawString(" Nb simul : " + Integer.toString(totsimul) + "; réverbères allumés : " + Integer.toString(nballumes), 0, H-2);
			gr.drawImage(img, 0, 0, this);
		}
		
		// redessine sans effacer le fond, pour éviter le scintillement
		public void update(Graphics gr){
			paint(gr);
		}
		
		public void paint(Graphics gr){
			// The offscreen image and its Graphics are rebuilt only when the size changes. prevdet
			// draws through g, so paint must set it first.
			if((img==null) || W!=getSize().width || H!=getSize().height){
				W = getSize().width;
				H = getSize().height;
				if(g!=null) g.dispose();
				img = createImage(W, H);
				g = img.getGraphics();
			}
			npasw = W/colonnes;
			// These 20 px hold the status line drawn at H-2.
			Hm20 = H-20; //garde place en bas !
			npash = Hm20/lignes;
			// For example, W=500 with 40 columns gives 12 px, and H=400 gives (380)/10=38 px. The
			// diameter is min=12, reduced to 7 to leave a gap.
			nrayon = Math.min(npasw, npash);
			if(nrayon>10){
				nrayon-=5;
			}else if(nrayon==0){
				nrayon=1;
				if(npasw==0){
					npasw=1;
					colonnes=W;
				}
				if(npash==0){
					npash=1;
					lignes=Hm20;									
				}
				raz=true;
			}
			// RAZ takes precedence over simulation in the same repaint. simul is cleared too, so
			// the steps wait for the next Ok.
			if(raz){
				raz = false;
				simul = false;
				n = lignes*colonnes;
				C.lbln.setText("nb de réverbères : " + Integer.toString(n));
				// The arrays only grow. Longer ones are kept and only their first n entries are
				// used.
				if((rev==null) || (rev.length<n)){
					rev = new boolean[n];
					index = new int[n];
				}
				// Lit lamps are placed first and then shuffled. For example, n=400 and pra=.5 give
				// 200 lit.
				int nbrev = (int)(pra*n+.5);
				for(int i=0; i<nbrev; i++)
					rev[i]=true;
				for(int i=nbrev; i<n; i++)
					rev[i]=false;
				an = nbrev;
				totsimul = 0;
				/*
				 * tableau rev rangé :
				 * les valeurs du tableau doivent être changées de place de façon aléatoire
				 */
				boolean tmp;
				int r;
				int last=n-1;
				// r is in i..n-1, so position i may keep its value. At the last position r could
				// only be n-1, which is why the loop stops there.
				for (int i=0 ; i<last ; ++i) {
					//tirage au sort
					r = i + (int) (rnd.nextDouble() * (n - i));
					// Swap
					tmp = rev[i];
					rev[i] = rev[r];
					rev[r] = tmp;
				}
			}else if(simul){
				// Cleared before the loop so that repaints caused by exposure or resizing only
				// redraw.
				simul = false;
				int na,ne,nalloc,nelim,tmp,r,last;
				for(int is=0; is<nsimul; is++){
					// Counts are taken from the state at the start of the step and rounded to
					// nearest. For example, n=400, an=120 and pase=.8 give na=(int)(224+.5)=224;
					// pesa=.5 gives ne=60.
					na = (int)(pase*(n-an)+.5);
					ne = (int)(pesa*an+.5);
					nalloc = 0;
					nelim = 0;
					an = 0;
					/*
					 * permutation aléatoire des indices du tableau rev
					 */

					for(int i=0; i<n; i++)
						index[i]=i;
					last=n-1;
					for (int i=0 ; i<last ; ++i) {
						//tirage au sort
						r=i + (int)(rnd.nextDouble() * (n - i));
						// Swap
						tmp = index[i];
						index[i]=index[r];
						index[r]=tmp;
					}
					// Each lamp is visited once in random order, so it changes at most once per
					// step. A lit lamp may go out and an unlit one may light until the quotas run
					// out. an is recounted from the result.
					for(int i=0; i<n; i++){
						if(rev[index[i]]){
							if(nelim<ne){
								rev[index[i]]=false;
								nelim++;
							}
						}
						else if(nalloc<na) /*if / else/ if possible car si un seul parmi les deux critères on switch */
						{				
							rev[index[i]]=true;
							nalloc++;
						}
						if(rev[index[i]])an++;
					}
					totsimul++;
				
					//on voit bien, modifier cette ligne pour ralentir ou accélérer l'affichage (ralentir , tester des algos)
					prevdet(gr);
				}
			}
			prevdet(gr);
		}
	}

	/*
	 * Délimitation en deux zones distinctes
	 */
	protected class controles extends Panel implements ActionListener{
		static final long serialVersionUID = 180213L;
		dessin D; //pour avoir accès au panel de dessin depuis le panel de controles
		TextField tpra,tpase,tpesa,tsimul;
		Label lbln;
		Button ok,raz;
		Font f;
		Panel h,b; //h = partie haute avec les commandes  b = partie bas :

		
		private Label ajoutlbl(String texte){
			Label lbl = new Label(texte);
			lbl.setBackground(Color.lightGray);
			lbl.setFont(f);
			return lbl;
		}
		
		private TextField ajouttfi(int vde, int nchars){
			TextField tf = new TextField(Integer.toString(vde), nchars);
			tf.setFont(f);
			return tf;
		}

		private TextField ajouttfd(double vde, int nchars){
			TextField tf = new TextField(Double.toString(vde), nchars);
			tf.setFont(f);
			return tf;
		}

		public controles(dessin dess){
			D = dess;
			setLayout(new GridLayout (2,1)); // 2 lignes 1 colonne
			add(h = new Panel());
			add(b = new Panel());
			setBackground(Color.lightGray);
			f = new Font ("Arial", Font.PLAIN, 10);
			h.add(lbln = ajoutlbl("nb de réverbères : " + Integer.toString(dess.n)));
			h.add(ajoutlbl("réverbères allumés :"));
			h.add(tpra = ajouttfd(dess.pra, 2));
			h.add(ajoutlbl("nb simul. :"));
			h.add(tsimul = ajouttfi(dess.nsimul, 3));			
			h.add(raz = new Button("RAZ"));
			raz.addActionListener(this);
			raz.setFont(f);
			h.add(ok = new Button("Ok"));
			ok.addActionListener(this);
			ok.setFont(f);
			b.add(ajoutlbl("allumage d'un réverbère éteint :"));
			b.add(tpase = ajouttfd(dess.pase, 2));
			b.add(ajoutlbl("extinction d'un réverbère allumé :"));
			b.add(tpesa = ajouttfd(dess.pesa, 2));
		}

		
		private int maji(TextField tf, int defaut){
			int i = defaut;
			try {i = Integer.parseInt(tf.getText());} catch (NumberFormatException e) {
			}
			// Unparsable text keeps the current value, and negatives become 0.
			if(i<0) i = 0;
			return i;
		}

		private double majd(TextField tf, double defaut){
			double i = defaut;
			try {i = Double.parseDouble(tf.getText());} catch (NumberFormatException e) {
			}
			// Probabilities are clamped to [0,1].
			if(i<0) i = 0;
			else if(i>1) i = 1;
			return i;
		}
		
		public void majTi(TextField tf, int val){
			tf.setText(Integer.toString(val));
		}
		
		private void majTd(TextField tf, double val){
			tf.setText(Double.toString(val));
		}


		//Traitement des actions
		public void actionPerformed(ActionEvent e){
			Object obj = e.getSource();
			if (obj == ok || obj == raz){
				D.pra = majd(tpra, D.pra);
				D.pesa = majd(tpesa, D.pesa);
				D.pase = majd(tpase, D.pase);
				D.nsimul = maji(tsimul, D.nsimul);
				if(obj == raz) D.raz = true;
				// The fields are rewritten so they show the clamped values actually used.
				majTd(tpra, D.pra);
				majTd(tpase, D.pase);
				majTd(tpesa, D.pesa);
				majTi(tsimul, D.nsimul);
				D.simul = true;
				D.repaint();
			}
		}

	}

	public static void main(String argv[]){
		revdet lrevdet = new revdet();
		lrevdet.init();
		lrevdet.start();
		Frame fr = new Frame("revdet");
		fr.addWindowListener(new fermer());
		fr.add(lrevdet);
		fr.setSize(500,400);
		fr.setVisible(true);
	}

	// Fermeture fenêtre	
	protected static final class fermer extends WindowAdapter {
		public void windowClosing(WindowEvent e){
			System.exit(0);            //  Fermeture
		}                    //  standard
	}

}
