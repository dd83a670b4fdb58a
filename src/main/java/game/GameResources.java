/*
 * Keeps the game's images and text as static fields that the whole program shares. Each load
 * method opens a named atlas through ImageBank into the one private sheet field and closes its
 * stream. It then copies chosen frames into public Image fields by index, clears the atlas cache
 * and drops sheet. The matching release method later sets the same fields back to null. Each load
 * call opens at most one atlas, except loadStageImages(12), which reads "sk" and then "xi".
 * releaseAll() releases everything keyed to the current StageScreen.stage.
 */
package game;

import app.game.Logger;
import app.image.ImageBank;
import javax.microedition.lcdui.Image;

public class GameResources {
	/**
	 * Holds only the atlas currently being read; every loader ends by clearing its cache and
	 * setting it back to null, while the frames taken from it stay reachable through the public
	 * Image fields.
	 */
	private static ImageBank sheet;
	public static ImageBank efSheet;
	public static ImageBank buSheet;
	public static ImageBank plSheet;
	public static ImageBank enSheet;
	public static ImageBank elSheet;

	// "bk" 图集，剧情中使用；bgB/bgC/bgD 也由 "sk" 图集加载
	public static Image bgB;
	public static Image bgC;
	public static Image bgD;
	// "ju" 图集
	public static Image juI;
	// "li" 图集
	public static Image liA;
	// "hf" 图集
	public static Image hfA;
	public static Image hfB;
	// "li" 图集
	public static Image cut;
	public static Image liB;
	public static Image liC;
	public static Image spareImage;
	// "he" 图集
	public static Image heA;
	public static Image heB;
	public static Image bgR;
	public static Image bgS;
	public static Image heC;
	public static Image heD;
	public static Image heE;
	public static Image heF;
	public static Image heG;
	public static Image bgA;
	public static Image bgE;
	// "ju" 图集
	public static Image juB;
	public static Image juC;
	public static Image juD;
	public static Image juA;
	public static Image juE;
	public static Image juF;
	public static Image juG;
	public static Image juH;
	// "wa" 图集
	public static Image waB;
	public static Image waF;
	public static Image waA;
	public static Image waC;
	public static Image waD;
	public static Image waE;
	/**
	 * Filled with exactly five frames from "wa" indices 0 to 4 by loadStageImages(7).
	 */
	public static Image[] waImg;
	// "sk" 图集
	public static Image skD;
	public static Image skA;
	// "xi" 图集
	public static Image xiA;
	public static Image xiB;
	public static Image xiC;
	public static Image xiD;
	public static Image xiE;
	public static Image xiF;
	public static Image xiG;
	// "ins" 图集
	public static Image instA;
	public static Image instB;
	public static Image instC;
	/**
	 * Filled with five frames from "ins" indices 3 to 7 by loadStageImages(13).
	 */
	public static Image[] instImg;
	// "cov" 封面图集
	public static Image bgV;
	public static Image bgY;
	public static Image bgW;
	public static Image bgX;
	public static Image menuItems;
	public static Image helpMenuItems;
	public static Image bgU;
	
	/**
	 * Stored already broken into short lines, with one empty string between the two paragraphs.
	 */
	public static final String[] introText = {
			"这是一款横向卷轴ACT",
			"手机游戏，根据同名",
			"电影《哆啦A梦大雄与",
			"绿之巨人传》改编。",
			"因游戏制作上的需要，",
			"游戏与电影的故事情",
			"节、对话有不同之处。",
			"",
			"操作哆啦A梦、大雄",
			"与树小子，亲自使用",
			"Alat ajaib Doraemon,",
			"在不可思议的世界冒",
			"险，重温剧场版的爱",
			"与感动。"
	};
	public static final String[] controlsText = {
			"2键:上跳,按住浮空",
			"1/3:斜跳,按住飞行",
			"4/6:左右移动",
			"5键:道具攻击",
			"0键:角色切换",
			"方向键:浏览地图",
			"重踩:跳起后按8键",
	};

	public static final String[] storyText = {
			"某一天，大雄在学校",
			"的后山上发现了一棵",
			"被人丢弃的小树，便",
			"带回家里。",
			"",
			"因为妈妈不允许种在",
			"后院，哆啦A梦便试",
			"着给它浇上植物自动",
			"化液，于是小树变成",
			"了一个可爱的小男孩，",
			"大雄给他取名叫“树",
			"小子”，从此大雄好",
			"像多了个亲弟弟，一",
			"起快乐的生活着。但",
			"是谁也不知道，树小",
			"子有着不曾知晓的巨",
			"大力量……",
			"",
			"究竟会有什么样的大",
			"冒险等待着我们呢…？",
	};

	/**
	 * Sentences are split across consecutive elements, so their order must be kept for the text to
	 * read correctly.
	 */
	public static final String[] credits = {
			"Doraemon",
			"大雄与绿之巨人传",
			"",
			"该游戏名称及所有相",
			"关的人物、道具、图",
			"标等设计的著作权均",
			"为", "EXAMPLE STUDIO CO.,LTD",
			"所有", "",
			"Developed by",
			"SampleGames",
			"中国大陆地区由",
			"示例发行公司",
			"独家发行",
	};
	public static final String[] contact = {
			"电话：",
			"000-00000000",
			"Email：",
			"help@publisher.example",
	};
	public static final String[] rights = {
			"© EXAMPLE-STUDIO,",
			"SAMPLE PUBLISHING, TV SAMPLE,",
			"DEMO ANIMATION,",
			"DEMO-AGENCY", "© 1970-2009 Example Studio",
	};
	/**
	 * Fourteen entries, so indices run 0 to 13, and 13 is the highest stage number loadStageImages
	 * handles.
	 */
	public static final String[] levelNames = {
			"Pembukaan",
			"Membawa pulang pohon kecil",
			"Pergi bermain",
			"Dapatkan 20 lonceng",
			"Cari Kibo",
			"Lawan monster ungu",
			"Kibo berlari kencang",
			"Melarikan diri dari kota",
			"Mencari air",
			"Capai pintu ke Bumi",
			"Cari jalan menuju Bumi",
			"Cari pusat hijau",
			"Kalahkan Sheraa",
			"Selamatkan Kibo",
	};
	/**
	 * f1 and f2 each have ten entries, the same count as the elements of doralog1.
	 */
	public static final byte[] f1 = { 9, 0, 9, 0, 9, 0, 0, 0, 0, 0 };
	public static final byte[] f2 = { 2, 0, 2, 0, 2, 0, 0, 0, 0, 0 };

	/**
	 * The first element contains embedded \n breaks, so its element count and its printed line
	 * count differ.
	 */
	public static final String[] doralog1 = {
			"Dorami : Kakak ~ apakah barang untuk diperiksa sudah siap?\n\"Translate By Tono Rendra\"\n\"translator.example\"",
			"Doraemon : Dorami, sudah siap.",
			"Dorami : Mesin waktu sudah dalam mode inspeksi mobil",
			"Doraemon : Um... Ayolah.",
			"Dorami : Selamat tinggal",
			"Doraemon : Tidak, semua barang yang sudah tersedia sudah diambil!",
			"Doraemon : Dorami!!",
			"Doraemon : Tidak, itu sudah hilang...",
			"Doraemon : Sudah cukup lama setelah pulang sekolah, mengapa Nobita belum pulang?",
			"Doraemon : Aku sudah lupa waktu, aku harus memanggilnya pulang dengan cepat, kalau tidak ibu akan marah lagi."

	};
	/**
	 * f3 and f4 each have two entries, the same count as the elements of s2.
	 */
	public static final byte[] f3 = { 10, 7 };
	public static final byte[] f4 = { 2, 0 };
	/**
	 * Ten elements; two of them sit on one source line but are still separate entries.
	 */
	public static final String[] doralog2 = {
			"Pria misterius : Di planet yang hijau dan kaya ini...",
			"Pria misterius : Hanya beberapa ratus tahun, dan itu tidak bisa di maafkan...",
			"Nobita : Ah, apa yang barusan tadi menyala... Yah, mungkin ilusi?",
			"Nobita : Ah, tunggu, kertas ujian nol ku!",
			"Nobita : Um, pohon kecil, apa kau  yang membantu aku untuk menangkapnya? Terima kasih!",
			"Nobita : Jika kau dewasa, kau akan menjadi pohon yang sangat besar!",
			"Doraemon : Akhirnya aku menemukanmu, Nobita.",
			"Nobita : Coba lihat!", "Doraemon: Pohon yang indah!",
			"Nobita: Ayo, kita pulang bersama."
	};

	public static final String[] doralog3 = {
			"Ibu tidak mengizinkan menanam di halaman rumah, dan Doraemon membantunya. Doraemon menggunakan \"cairan otomatisasi tanaman\" untuk membuat pohon menjadi wujud manusia bisa berjalan, dan kemampuan berfikir. Sejak saat itu, Nobita seperti mempunyai adik lelaki dan hidup bahagia dengannya."
	};

	public static final String[] s2 = {
		"Giant: Hei, Nobita! Itu mahkluk apa?",
		"Giant: Ah, sial! Jangan lari kau! Aku akan menangkapnya!"
	};
	
	/**
	 * f5, f6 and f7 each have seven entries, the same count as the elements of s3.
	 */
	public static final byte[] f5 = { 1, 4, 3, 2, 5, 0, 1, };
	public static final byte[] f6 = { 0, 2, 2, 2, 0, 0, 0, };
	public static final byte[] f7 = { 1, 1, 0, 0, 0, 0, 2, };
	public static final String[] s3 = {
			"Nobita: Bocah itu rupanya ada di sini",
			"Shizuka: Tempat ini bagus sekali.",
			"Suneo: Wow, itu lahir dari sebuah pohon.",
			"Giant: Shizuka hebat! Tolong beritahu aku, bagaimana caranya.",
			"Kibo: Ki-Ki-Ki~",
			"Doraemon: Apa yang salah, Kibo?",
			"Nobita: Kibo, tidak, jangan berlarian!"
	};
	public static final String[] s4 = {
			"Nobita: Jangan berlarian, Kibo.",
			"Kibo: Ki-Ki-Ki...",
			"Nobita: Jangan, itu berbahaya!"
	};

	public static final String[] s5 = {
			"Setelah mengalahkan monster ungu, Nobita dan teman tersedot ke pesawat luar angkasa. Di saat tersedot, kantung ajaib Doraemon yang banyak benda rahasia terjatuh akibat kecelakaan. Setelah sampai, Nobita dan teman melihat bahwa ia sudah berada di planet misterius.",
			"Nobita dan teman ditangkap oleh penjaga di planet ini dan dimasukan ke dalam penjara istana terapung, dan Kibo jatuh ke hutan yang dalam di planet ini.",
			"Kibo: Ki-Ki-Ki...",
			"Putri: Pria yang kasar! Tolong kembalikan sepatuku, apa kau tega melihat seorang putri seperti ini!",
			"Putri: Hey! Berhenti kau!",
			"Tetua Ji: Siapa kau?",
			"Putri: Apa?! Aku ini seorang putri...!",
			"Putri: Apakah kau melihat seorang bocah lelaki hijau yang sudah menggangguku dan mengambil sepatuku!",
			"Tetua Ji: Ah?",
			"Putri: Ah, sepatuku, hum... Biarkan aku menangkapmu kali ini."
	};
	/**
	 * The first element is one long narration paragraph; the rest are single speaker lines, and
	 * some of them are in Chinese.
	 */
	public static final String[] s6 = {
			"Nobita dan teman diundang untuk melihat Dewan Hijau, dan penduduk Planet Hijau sangat tersinggung karena pengurangan tumbuhan hijau di Bumi setiap tahunnya. Melalui pertemuan itu, kami menyimpulkan penduduk Planet Hijau ingin membalaskan dendam kepada Manusia, dan mengembalikan Bumi menjadi normal. Tetua Ji tiba-tiba muncul, dan menasehati penduduk untuk tidak melakukannya. Kibo menyelinap masuk, menyebabkan kerusuhan, dan menghilang bersama para Tetua. Nobita dan teman menggunakn alat \"Aktor Lobak\" milik Doraemon untuk bisa melewati penjaga, dan mengambil speedboat untuk melarikan diri.",
			"大雄：快看，那是树小子。",
			"Kibo: Ki-Ki-Ki...",
			"长老吉：孩子们，不要害怕，这里是绿星球的水上都市，我是星球的长老，守护着这里。",
			"Kibo: Ki-Ki-Ki...",
			"长老吉：乖，呵呵，这个就送给你吧。"
	};

	/**
	 * f8, f9 and f10 each have six entries, the same count as the elements of s7.
	 */
	public static final byte[] f8 = { 3, 0, 4, 5, 1, 2 };
	public static final byte[] f9 = { 2, 0, 2, 0, 2, 0 };
	public static final byte[] f10 = { 0, 0, 0, 1, 2, 0, };
	public static final String[] s7 = {
			"Suneo: Aku sudah lapar. Doraemon, apa ada sesuatu untuk dimakan?",
			"Doraemon: Kantong ajaibku sudah dibawa oleh Dorami.",
			"Shizuka: Sepertinya Kibo merasa lemas.",
			"Kibo: Ki-Ki-Ki...",
			"Nobita: Apa yanh salah denganmu, Kibo?",
			"Giant: Sepertinya Kibo seperti daun pohon mati, sejak kemarin dia tidak disiram air. Kita harus mencarj air secepatnya."
	};
	 public static final String[] s8 = {
			 "Di kedalaman hutan, Nobita dan teman bertemu penduduk asli hutan. Tapi Sheraa, muncul tiba-tiba, menangkap Kibo kepada para tetua. Ternyata Dewan Hijau telah mengesahkan undang-undang untuk eksekusi, dan Sheraa menggunakan Kibo untuk dijadikan tumbal untuk menyelamatkan bumi dari krisis hijau. Tetua Ji muncul tepat pada waktunya, dan mengajak Nobita untuk datang ke Bumi, dan menyelamatkan Kibo."
	 };
	 public static final String[] s9 = {
			  "Sheraa dan Baruna memperhatikan bahwa waktu telah terhenti, dan berfikir bahwa mungkin ada manusia  Bumi yang bersembunyi, sehingga mereka mulai menyerang Bumi.",
			  "Nobita: Apakah ini Bumi? Bukan! Sepertinya waktu telah terhenti.",
			  "Doraemon: Sekarang semuanya menjadi hijau, kita harus menemukan pusat dari sumber hijau tersebut dengan cepat!",
			  "Baruna: Ternyata itu kau, tangkap!"
	 };
	 public static final String[] s10 = {
			 "Doraemon dan teman sedikit terlambat, dan Sang Putri telah memulai upacara kebangkitan <Raksasa Hijau> ... Untuk menyelamatkan Kibo, Nobita harus menghadapi Sheraa."
	 };
	 public static final String[] s12 = {
			 "Meskipun sheraa sudah kalah, tapi ia gagal menghentikan eksekusi tersebut. Kibo yang menjadi raksasa kehilangan kendali."
	 };
	 public static final String[] s13 = {
			 "Segalanya telah kembali damai. Sheraa memahami bahwa krisis hijau adalah masalah internal. Putri Rire dan Kibo berbicara kepada Dewan Hujau. Dewan memberi kesempatan kepada manusia. Penduduk Hijau juga menghadapi masalah yang sama. Memulai dari sesuatu yang kecil akan mencapai sesuatu yang lebih besar, dan kembali sesuai apa yang seharusnya, yaitu Alam yang indah.",
			 "Sebelumya, alat \"Berhenti sejenak\" yang dihisap oleh pesawar ruang angkasa, itu telah jatuh ketanah. Dari jatuhnya benda itu, maka terhenti waktu di muka Bumi sebelum eksekusi serangan hijau dimulai. Setelah mengunakan alat itu kembali, Bumi telah menjadi normal kembali. Kibo memutuskan untuk tinggal di dunia Tanaman yang sedang berkembang, dan belajar kepada para tetua. Semuanya akan terpisah satu sama lain, dan aku tidak akan melihatmu lagi di suatu hari nanti. Selamat tinggal...!!!"
	 };

	/**
	 * Private, so the class is used only through its static members; nothing in this class calls
	 * it.
	 */
	private GameResources() {
		System.out.println("new Res()!!");
	}


	/**
	 * Only stage numbers 3, 6, 7, 11, 12 and 13 load anything; any other value skips the switch
	 * and goes straight to the final check on sheet.
	 */
	public static void loadStageImages(final int stage) {
		switch (stage) {
			case 3:
			{
				try {
					// The second argument is one more than the highest frame index read from that
					// atlas: 2 for "hf", which supplies frames 0 and 1.
					sheet = new ImageBank("hf",2,0);
					sheet.closeStream();
				} catch (Exception e) {
				}
	
				// The order is reversed here: hfA takes frame 1 and hfB takes frame 0.
				hfA = sheet.getDefaultImage(1);
				hfB = sheet.getDefaultImage(0);
				break;
			}
			case 6:
			{
				try {
					sheet = new ImageBank("li",4,0);
					sheet.closeStream();
				} catch (Exception e) {
				}
				liC = sheet.getDefaultImage(2);
				liB = sheet.getDefaultImage(3);
				liA = sheet.getDefaultImage(1);
				// cut takes frame 0 of "li", and liA, liC and liB take frames 1, 2 and 3.
				cut = sheet.getDefaultImage(0);
				break;
			}
			case 7:
			{
				try {
					// Eleven frames: 0 to 4 go to the waImg animation array and 5 to 10 go to
					// single fields (waE 5, waD 6, waA 7, waC 8, waB 9, waF 10).
					sheet = new ImageBank("wa",11,0);
					sheet.closeStream();
				} catch (Exception e) {
				}
				waA = sheet.getDefaultImage(7);
				waB = sheet.getDefaultImage(9);
				waC = sheet.getDefaultImage(8);
				waD = sheet.getDefaultImage(6);
				waE = sheet.getDefaultImage(5);
				waF = sheet.getDefaultImage(10);
				// A new array is created on every call, so an earlier waImg is replaced rather
				// than refilled.
				waImg = new Image[5];
				waImg[0] = sheet.getDefaultImage(0);
				waImg[1] = sheet.getDefaultImage(1);
				waImg[2] = sheet.getDefaultImage(2);
				waImg[3] = sheet.getDefaultImage(3);
				waImg[4] = sheet.getDefaultImage(4);
				
				break;
			}
			case 11:
			{
				try {
					// skD is frame 3 and skA is frame 0; frames 4, 1 and 2 go to the shared bgB,
					// bgC and bgD, overwriting whatever loadBackdrops last put there.
					sheet = new ImageBank("sk",5,0);
					sheet.closeStream();
				} catch (Exception e) {
				}
				skD = sheet.getDefaultImage(3);
				skA = sheet.getDefaultImage(0);
				bgB = sheet.getDefaultImage(4);
				bgC = sheet.getDefaultImage(1);
				bgD=sheet.getDefaultImage(2);
				
				break;
			}
			case 12:
			{
				try {
					sheet = new ImageBank("sk",5,0);
					sheet.closeStream();
				} catch (Exception e) {
				}
				bgB = sheet.getDefaultImage(4);
				bgC = sheet.getDefaultImage(1);
				bgD=sheet.getDefaultImage(2);
				// The "sk" atlas is dropped before "xi" opens, so only one atlas is held at a
				// time; the check after the switch then releases "xi".
				if (sheet!= null) {
					sheet.clearCache();
					sheet = null;
				}
				try {
					sheet = new ImageBank("xi",7,0);
					sheet.closeStream();
				} catch (Exception e) {
				}
				// The frames run in reverse, from xiA on frame 5 down to xiF on frame 0, and xiG
				// takes the last frame, 6.
				xiA = sheet.getDefaultImage(5);
				xiB = sheet.getDefaultImage(4);
				xiC = sheet.getDefaultImage(3);
				xiD = sheet.getDefaultImage(2);
				xiE = sheet.getDefaultImage(1);
				xiF = sheet.getDefaultImage(0);
				xiG = sheet.getDefaultImage(6);
				break;
			}
			case 13:{
				try {
					sheet = new ImageBank("ins",8,0);
					sheet.closeStream();
				} catch (Exception e) {
				}

				instA = sheet.getDefaultImage(0);
				instB = sheet.getDefaultImage(1);
				instC = sheet.getDefaultImage(2);
				instImg = new Image[5];
				// Element i of instImg is atlas frame 3+i, so i=0 reads frame 3 and i=4 reads
				// frame 7, the last of the eight frames.
				for (int i = 0; i < 5; i++) {
					instImg[i] = sheet.getDefaultImage(3+i);
				}				
				break;
			}

		}
		// Runs for every stage number, including those without a case, and drops whichever atlas
		// was opened last.
		if (sheet != null) {
			sheet.clearCache();
			sheet = null;
		}
	}

	/**
	 * Releases what loadStageImages(stage) loaded for the same number by dropping the field
	 * references. Case 6 also clears juG and juI, and case 7 clears juI, even though those come
	 * from loadSceneImages(plot), not loadStageImages(stage). Cases 11 and 12 leave bgB, bgC and
	 * bgD set; releaseBackdrops() clears them.
	 */
	public static void releaseStageImages(final int stage) {
		switch (stage) {
			case 3: {
				hfA = null;
				hfB = null;
				break;
			}
			case 6: {
				juI = null;
				liC = null;
				liB = null;
				cut = null;
				liA = null;
				juG = null;
				break;
			}
			case 7: {
				juI = null;
				waA = null;
				waB = null;
				waC = null;
				waD = null;
				waE = null;
				waF = null;
				// The null check lets this case run when stage 7 was never loaded or was already
				// released; the elements are cleared before the array reference is dropped.
				if (waImg != null) {
					for (int i = 0; i < waImg.length; i++) {
						waImg[i] = null;
					}
					waImg = null;
				}
				break;
			}
			case 11: {
				skD = null;
				skA = null;
				break;
			}

			case 12: {
				xiA = null;
				xiB = null;
				xiC = null;
				xiD = null;
				xiE = null;
				xiF = null;
				xiG = null;
					
				break;
			}
			case 13: {
				instA = null;
				instB = null;
				instC = null;
				if (instImg != null) {
					for (int i = 0; i < instImg.length; i++) {
						instImg[i] = null;
					}
					instImg = null;
				}
				break;
			}
		}
	}

	
	/**
	 * Opens the seven-frame "he" portrait atlas for every plot value; values without a case (1, 2,
	 * 5, 6, 7 and anything above 8) read nothing from it.
	 */
	public static void loadPortraits(final int plot) {
		try {
			sheet = new ImageBank("he",7,0);
			sheet.closeStream();
		} catch (Exception e) {
		}
		// Each case mirrors a case in releasePlotImages: plot 0 sets heA and heB, plot 3 sets heF,
		// and plots 4 and 8 set the six fields that case clears.
		switch (plot) {
			case 0:
			{
				heA = sheet.getDefaultImage(0);
				heB = sheet.getDefaultImage(1);
				break;
			}
			
			case 3:
			{
				heF = sheet.getDefaultImage(4);
				break;
			}
			
			case 4:
			case 8:
			{
				// heA is frame 0 here as in plot 0, while heB (frame 1) is loaded only for plot 0;
				// plots 4 and 8 use frames 0 and 2 to 6.
				heA = sheet.getDefaultImage(0);
				heC = sheet.getDefaultImage(2);
				heD = sheet.getDefaultImage(5);
				heE = sheet.getDefaultImage(3);
				heF = sheet.getDefaultImage(4);
				heG = sheet.getDefaultImage(6);
				break;
			}
		}
		if (sheet != null) {
			sheet.clearCache();
			sheet = null;
		}
	}

	/**
	 * Opens the nine-frame "ju" atlas; only plots 1, 6 and 7 take frames, and any other value
	 * loads and discards it.
	 */
	public static void loadSceneImages(final int plot) {
		try {
			sheet = new ImageBank("ju",9,0);
			sheet.closeStream();
		} catch (Exception e) {
		}
		// Release is split across three methods: juA to juD through releasePlotImages(1), juE, juF
		// and juH through releaseSceneImages, and juG and juI through releaseStageImages(6) or
		// releaseStageImages(7).
		switch (plot) {
			case 1:
			{
				juB = sheet.getDefaultImage(1);
				juC = sheet.getDefaultImage(0);
				juD = sheet.getDefaultImage(6);
				juA = sheet.getDefaultImage(7);
				juE = sheet.getDefaultImage(3);
				juF = sheet.getDefaultImage(4);
				break;
			}

			case 6:
			{
				juI = sheet.getDefaultImage(8);

				juG = sheet.getDefaultImage(5);
				break;
			}
			case 7:
			{
				// juE is frame 3 here as in plot 1, so both plots leave the same image in it.
				juI = sheet.getDefaultImage(8);
				juE = sheet.getDefaultImage(3);
				juH = sheet.getDefaultImage(2);
				break;
			}
		}
		if (sheet != null) {
			sheet.clearCache();
			sheet = null;
		}
	}

	/**
	 * 根据剧情编号释放剧情图片
	 * 
	 * @param plotIndex 剧情编号
	 */
	public static void releasePlotImages(final int plotIndex) {
		// The switch cases do not line up one-for-one with the loaders. bgA is loaded only by
		// loadBackdrops(0) but is cleared here for several plot numbers, and bgR and bgS are never
		// assigned in this class.
		Logger.log("释放剧情图片：" + plotIndex);
		// Plot numbers 5, 10, 11 and 13 have no case here and release nothing.
		switch (plotIndex) {
		case 0:
			bgA = null;
			heA = null;
			heB = null;
			break;
		case 1:
			juB = null;
			juC = null;
			juD = null;
			juA = null;
			bgR = null;
			bgS = null;
			break;
		case 2:
			bgA = null;
			break;
		case 3:
			heF = null;
			break;
		case 4:
		case 8:
			heA = null;
			heC = null;
			heD = null;
			heE = null;
			heF = null;
			heG = null;
			break;
		case 6:
			bgA = null;
			bgE = null;
			break;
		case 7:
		case 9:
		case 12:
			bgA = null;
			break;
		case 14:
			bgA = null;
			bgE = null;
			break;
		}
	}

	/**
	 * 剧情 1、7 时释放 juE、juF、juH
	 * @param plot 剧情编号
	 */
	public static void releaseSceneImages(final int plot) {
		// Releases the "ju" frames that releasePlotImages(1) leaves set. Any other value does nothing.
		switch (plot) {
		case 1:
		case 7:
			juE = null;
			juF = null;
			juH = null;
			break;
		default:
			break;
		}
	}
	/**
	 * 根据剧情编号从 "bk" 图集加载图片
	 * @param plot 剧情编号
	 */
	public static void loadBackdrops(final int plot) {
		// Ten frames in "bk"; each case overwrites only the shared fields it names, so any field
		// it skips keeps its value from an earlier load.
		try {
			sheet = new ImageBank("bk",10,0);
			sheet.closeStream();
		} catch (Exception e) {
		}
			
		switch (plot) {
		case 0:
		case 2:
		{
			// Plots 0 and 2 share frames 3, 4 and 2 for bgB, bgC and bgD; only plot 0 also sets
			// bgA from frame 1.
			if(plot == 0){
				bgA = sheet.getDefaultImage(1);
			}
			bgB = sheet.getDefaultImage(3);
			bgC = sheet.getDefaultImage(4);
			bgD = sheet.getDefaultImage(2);
			break;
		}
		case 1: {
			bgB = sheet.getDefaultImage(3);
			bgC = sheet.getDefaultImage(4);
			bgD = sheet.getDefaultImage(6);
			break;
		}
		case 3: {
			bgB = sheet.getDefaultImage(3);
			bgC = sheet.getDefaultImage(4);
			bgD = sheet.getDefaultImage(0);
			break;
		}
		case 4:
		case 5: {
			// bgB comes from getImage with the extra byte argument 6 instead of getDefaultImage;
			// bgC is not set, so the previous bgC stays in place.
			bgB = sheet.getImage(3, (byte)(6));
			bgD = sheet.getDefaultImage(6);
			break;
		}
		case 6:
		case 8:
		case 9:
		{
			// Plots 6, 8 and 9 replace only bgC, with frame 5; bgB and bgD keep whatever was
			// loaded before.
			bgC = sheet.getDefaultImage(5);
			break;
		}
		// Plots 7, 10 and 13 also set only bgC, from frames 9, 8 and 7; plots 11, 12 and anything
		// above 13 open the atlas and take nothing.
		case 7: {
			bgC = sheet.getDefaultImage(9);
			break;
		}
		case 10: {
			bgC = sheet.getDefaultImage(8);
			break;
		}
		case 13: {
			bgC = sheet.getDefaultImage(7);
			break;
		}
		}
		if (sheet != null) {
			sheet.clearCache();
			sheet = null;
		}
		
	}
	public static void releaseBackdrops(){
		// Releases the shared backgrounds set by either loadBackdrops(plot) or
		// loadStageImages(11)/loadStageImages(12).
		bgB=bgC=bgD=null;
	}
	
	/**
	 * Loads all seven "cov" frames for the cover. loadMenuLabels() and loadCoverBackdrop() reload
	 * subsets of the same atlas, and releaseCover(), releaseMenuLabels() and releaseCoverBackdrop()
	 * release the fields they set.
	 */
	public static void loadCover(){
		try {			
			sheet = new ImageBank("cov",7,0);
			sheet.closeStream();
		} catch (Exception e) {
		}
		
		// The index order differs from the field order: bgV 0, helpMenuItems 1, menuItems 2, bgW
		// 3, bgX 4, bgY 5, bgU 6; loadMenuLabels and loadCoverBackdrop read the same indices.
		bgU=sheet.getDefaultImage(6);

		bgV=sheet.getDefaultImage(0);

		bgW=sheet.getDefaultImage(3);

		bgX=sheet.getDefaultImage(4);

		bgY=sheet.getDefaultImage(5);

		menuItems=sheet.getDefaultImage(2);

		helpMenuItems=sheet.getDefaultImage(1);
		Logger.log("Load cover image!!!!!!!");

			
		if (sheet != null) {
			sheet.clearCache();
			sheet = null;
		}
	}
	/**
	 * Releases everything that loadCover() loaded.
	 */
	public static void releaseCover(){
		Logger.log("dis cover!!!!");
		bgU=bgV=bgW=bgX=bgY=null;
		menuItems=helpMenuItems=null;
	}
	
	/**
	 * Reloads only menuItems and helpMenuItems; releaseMenuLabels() releases them.
	 */
	public static void loadMenuLabels(){
		try {			
			sheet = new ImageBank("cov",7,0);
			sheet.closeStream();
		} catch (Exception e) {
		}
		// Opens the whole seven-frame atlas only to take these two frames, then drops it below.
		menuItems=sheet.getDefaultImage(2);		
		helpMenuItems=sheet.getDefaultImage(1);		
		if (sheet != null) {
			sheet.clearCache();
			sheet = null;
		}
	}
	public static void releaseMenuLabels(){
		menuItems=helpMenuItems=null;
	}
	/**
	 * Reloads only bgV; releaseCoverBackdrop() releases it.
	 */
	public static void loadCoverBackdrop(){
		try {			
			sheet = new ImageBank("cov",7,0);
			sheet.closeStream();
		} catch (Exception e) {
		}
		// Frame 0 matches the frame loadCover puts in bgV, so either path leaves the same image.
		bgV=sheet.getDefaultImage(0);
		if (sheet != null) {
			sheet.clearCache();
			sheet = null;
		}	
	}
	public static void releaseCoverBackdrop(){
		bgV=null;
	}
	/**
	 * Releases the current stage's images, the same releases a stage switch makes. Called once the
	 * ending is over, before the return to the cover.
	 */
	public static void releaseAll(){
		// One stage number drives all three release calls; for example, stage 7 clears juI and the
		// "wa" frames, then bgA, then juE, juF and juH, and finally releaseBackdrops clears bgB,
		// bgC and bgD.
		releaseStageImages(StageScreen.stage);
		releasePlotImages(StageScreen.stage);
		releaseSceneImages(StageScreen.stage);
		releaseBackdrops();
	}
}
