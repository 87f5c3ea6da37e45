/*
 * Stand-in for the hospital's servers, which can't be had here: the institution directory (the app's
 * "default" setting), the RIS server (hizmet_sunucusu) and the PACS (pacs_sunucusu), all on one port
 * of 127.0.0.1. It answers every call the app makes, in the form the client parses, working on the
 * records of stubs/hastane-verisi.txt and the images in stubs/pacs/. Run alone with
 * -Dsunucu.port=N (default 18089, the port of the app's "default" setting).
 */
package com.dalnorel.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HastaneSunucusu {

    public static final int VARSAYILAN_PORT = 18089;
    private static final Locale TR = new Locale("tr", "TR");
    private static final Pattern ALAN = Pattern.compile("<([A-Za-z0-9_]+)>([^<]*)</\\1>");

    private final HttpServer server;
    private final File dizin;
    private final List<String[]> satirlar = new ArrayList<>();
    /** session id to the logged-in user's line, or to null while nobody is logged in there */
    private final Map<String, String[]> oturumlar = new HashMap<>();
    /** FS_KEY to the exam's line; reports, approvals and DOLAYKEY are changed in these lines */
    private final Map<String, String[]> tetkikler = new LinkedHashMap<>();
    private final Set<String> toplananHastalar = new HashSet<>();
    private final Map<String, Map<String, String>> sonIstekler = new HashMap<>();

    public HastaneSunucusu(int port) throws IOException {
        dizin = new File("stubs");
        for (String satir : Files.readAllLines(new File(dizin, "hastane-verisi.txt").toPath(), StandardCharsets.UTF_8)) {
            if (!satir.isEmpty() && !satir.startsWith("#")) {
                String[] alan = satir.split("\\|", -1);
                satirlar.add(alan);
                if (alan[0].equals("tetkik")) {
                    // the report is kept as the client sends it: Base64 of its text
                    alan[19] = alan[19].isEmpty() ? "" : b64("<p>" + alan[19] + "</p>");
                    tetkikler.put(alan[1], alan);
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::isle);
    }

    public static void main(String[] args) throws IOException {
        HastaneSunucusu sunucu = new HastaneSunucusu(Integer.getInteger("sunucu.port", VARSAYILAN_PORT));
        sunucu.start();
        System.out.println("Hastane sunucusu: " + sunucu.adres());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The directory's address, the value of the app's "default" setting. */
    public String adres() {
        return "http://127.0.0.1:" + port() + "/kurumlar";
    }

    /** The parameters of the last call of that action, to see what the app sent. */
    public synchronized Map<String, String> sonIstek(String action) {
        return sonIstekler.get(action);
    }

    private synchronized void isle(HttpExchange ex) throws IOException {
        String yol = ex.getRequestURI().getPath();
        Map<String, String> sorgu = sorgu(ex.getRequestURI().getRawQuery());
        String govde = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (yol.equals("/kurumlar")) {
            gonder(ex, 200, "text/xml; charset=UTF-8", kurumListesi().getBytes(StandardCharsets.UTF_8));
        } else if (yol.equals("/pacs/sayi")) {
            gonder(ex, 200, "text/plain", String.valueOf(resimSayisi(sorgu)).getBytes(StandardCharsets.UTF_8));
        } else if (yol.equals("/pacs/resim")) {
            int sira = Integer.parseInt(sorgu.getOrDefault("sira", "0"));
            if (sira < 0 || sira >= resimSayisi(sorgu)) {
                gonder(ex, 404, "text/plain", "yok".getBytes(StandardCharsets.UTF_8));
            } else {
                gonder(ex, 200, "image/png", Files.readAllBytes(new File(dizin, "pacs/" + (sira % 4 + 1) + ".png").toPath()));
            }
        } else if (yol.endsWith("/webview/index.html")) {
            gonder(ex, 200, "text/html; charset=UTF-8", goruntuSayfasi(sorgu.getOrDefault("accessID", "")).getBytes(StandardCharsets.UTF_8));
        } else if (yol.startsWith("/ek/")) {
            ris(ex, yol.substring(4), govde);
        } else {
            gonder(ex, 404, "text/plain", "yok".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void ris(HttpExchange ex, String action, String govde) throws IOException {
        String fonksiyon = String.valueOf(ex.getRequestHeaders().getFirst("czmfunction"));
        String cerez = String.valueOf(ex.getRequestHeaders().getFirst("Cookie"));
        Matcher m = Pattern.compile("JSESSIONID=([^;]+)").matcher(cerez);
        String oturum = m.find() && oturumlar.containsKey(m.group(1)) ? m.group(1) : UUID.randomUUID().toString();
        oturumlar.putIfAbsent(oturum, null);
        // locate, post, append and delete send XML records, the other methods URL-encoded field=value pairs
        Map<String, String> p = new HashMap<>();
        if (govde.startsWith("<ROOT>")) {
            Matcher a = ALAN.matcher(govde.replaceFirst("^.*?<REC[^>]*>", ""));
            while (a.find()) {
                p.put(a.group(1), a.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
            }
        } else {
            for (String cift : govde.split("&")) {
                int i = cift.indexOf('=');
                if (i > 0) {
                    p.put(cift.substring(0, i), URLDecoder.decode(cift.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        sonIstekler.put(action, p);
        String cevap;
        String[] kullanici = oturumlar.get(oturum);
        if (action.equals("LoginMan.do") && fonksiyon.equals("doLogin")) {
            cevap = giris(oturum, p);
        } else if (kullanici == null) {
            cevap = hata("9997", "Oturum sonlandı.");
        } else {
            cevap = cevapla(action + " " + fonksiyon, p, kullanici, oturum);
        }
        ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + oturum + "; Path=/");
        gonder(ex, 200, "text/xml; charset=UTF-8", cevap.getBytes(StandardCharsets.UTF_8));
    }

    private String giris(String oturum, Map<String, String> p) {
        for (String[] k : satirlar("kullanici")) {
            if (k[1].equals(p.get("uskod")) && k[2].equals(p.get("pwd"))) {
                if (k[6].equals("zaten")) {
                    return cagri(kayit("code", "-1", "msg", "Kullanıcı zaten başka bir cihazda oturum açmış.", "ver", "1"));
                }
                if (k[6].equals("kilit")) {
                    return cagri(kayit("code", "-1", "msg", "Kullanıcı hesabı kilitli.", "ver", "1"));
                }
                oturumlar.put(oturum, k);
                return cagri(kayit("code", "1", "msg", "", "ver", "1"));
            }
        }
        return cagri(kayit("code", "0", "msg", "Kullanıcı kodu veya şifre hatalı.", "ver", "1"));
    }

    private String cevapla(String istek, Map<String, String> p, String[] kullanici, String oturum) {
        List<Map<String, String>> kayitlar = new ArrayList<>();
        switch (istek) {
            case "LoginMan.do doLogout":
                oturumlar.put(oturum, null);
                return cagri(kayit("code", "1", "msg", "", "ver", "1"));
            case "webtop.do getKullaniciLisansBilgi":
                String[] birim = bul("liste", 2, kullanici[5]);
                return cagri(kayit("usad", kullanici[3], "uskey", kullanici[4], "CalisilanHastaneAd", birim[4], "CalisilanHastaneKey", birim[2]));
            case "hastaListe.do locate":
                for (String[] t : tetkikler.values()) {
                    if (uyar(t, p)) {
                        String[] h = bul("hasta", 1, t[3]);
                        kayitlar.add(kayit("ADSOYAD", h[2], "TARIH", tarih(t[4]), "KIMLIKNO", h[3], "PI_KEY", t[2], "HS_KEY", t[3],
                                "HZ_AD", t[6], "FS_KEY", t[1], "DOKTORAD", bul("doktor", 1, t[15])[2], "DOKTORKEY", t[15],
                                "UZMAN", t[20], "TEKNIK", t[14], "DOLAYKEY", t[17], "SABLONTUR", t[7], "HZ_KEY", t[5],
                                "KULLANICIDOKKEY", kullanici[4], "SERVISAD", t[11], "SALONADI", bul("liste", 2, t[9])[4]));
                    }
                }
                return kayitlar(kayitlar);
            case "kartara.do locate":
                if (p.get("TYPE").equals("162")) {
                    for (String[] s : satirlar("sablon")) {
                        if (s[2].equals(p.get("PARAM1"))) {
                            kayitlar.add(kayit("RP_KEY", s[1], "TUR", s[2], "AD", s[3], "KAYITEDEN", s[4]));
                        }
                    }
                } else {
                    String[] adlar = p.get("TYPE").equals("24") ? new String[]{"KR_KEY", "KURUMKOD", "KURUMAD"}
                            : p.get("TYPE").equals("875") ? new String[]{"HH_KEY", "HASTANEKOD", "HASTANEAD"}
                            : new String[]{"SL_KEY", "SALONNO", "SALONADI"};
                    for (String[] l : satirlar("liste")) {
                        if (l[1].equals(p.get("TYPE"))) {
                            kayitlar.add(kayit(adlar[0], l[2], adlar[1], l[3], adlar[2], l[4]));
                        }
                    }
                }
                return kayitlar(kayitlar);
            case "SablonService.do SablonAc":
                String metin = bul("sablon", 1, p.get("rp_key"))[5];
                return cagri(kayit("secimler", "1".equals(p.get("base64")) ? b64("<p>" + metin + "</p>") : metin));
            case "hastaBilgi.do locate":
                for (String[] t : tetkikler.values()) {
                    if (t[2].equals(p.get("PI_KEY"))) {
                        String[] h = bul("hasta", 1, t[3]);
                        kayitlar.add(kayit("ADSOYAD", h[2], "KIMLIKNO", h[3], "CINSIYET", h[4], "TANIAD", t[18], "YASI", h[5],
                                "DOKTORAD", bul("doktor", 1, t[15])[2], "GIRTARIH", tarih(t[4])));
                    }
                }
                return kayitlar(kayitlar);
            case "tekonayAction.do locate":
                String[] t = tetkikler.get(p.get("FS_KEY"));
                return kayitlar(List.of(kayit("SONUCACK", t[19], "ORNEKNO", "", "PROTOKOLNO", t[2], "RISPROTOKOL", t[1],
                        "AYAKTAN", "E", "TEKONTARIH", "", "UZONTARIH", "")));
            case "tekonayAction.do post":
                String[] kayitli = tetkikler.get(p.get("FS_KEY"));
                if (p.containsKey("SONUCACK")) {
                    kayitli[19] = p.get("SONUCACK");
                }
                kayitli[17] = p.getOrDefault("DOLAYKEY", kayitli[17]);
                return kayitlar(List.of(kayit("sonuc", "1")));
            case "tekonayAction.do append":
                return kayitlar(List.of(kayit("SONUCACK", "", "ORNEKNO", "", "PROTOKOLNO", "", "RISPROTOKOL", "", "AYAKTAN", "",
                        "TEKONTARIH", "", "UZONTARIH", "")));
            case "tekonayAction.do delete":
                tetkikler.get(p.get("FS_KEY"))[19] = "";
                return kayitlar(List.of(kayit("sonuc", "1")));
            case "tetkikIslemleri.do tetkikOnayla":
                return onayla(tetkikler.get(p.get("fskey")), "1".equals(p.get("teknik")));
            case "tetkikIslemleri.do onaylayanDoktorBul":
                List<String> adlar = new ArrayList<>();
                String anahtarlar = tetkikler.get(p.get("key"))[16];
                for (String d : anahtarlar.split(",")) {
                    adlar.add(bul("doktor", 1, d)[2]);
                }
                return cagri(kayit("kayitSayisi", String.valueOf(adlar.size()), "doktorAdSoayad", String.join(",", adlar), "doktorPrKey", anahtarlar));
            case "EntegreHastanelerWS.do tumHastanelerdenIslemleriSorgula":
                toplananHastalar.add(p.get("key1"));
                return cagri(kayit("sonuc", "1"));
            case "entegreHastanelerSorguDAO.do.do locate":
                if (!p.getOrDefault("PY_KEY", "").isEmpty()) {
                    for (String[] z : satirlar("ztetkik")) {
                        if (z[1].equals(p.get("PY_KEY"))) {
                            kayitlar.add(kayit("TETKIKADI", z[2], "SALONADI", z[3], "HST_KEY", z[4]));
                        }
                    }
                } else if (toplananHastalar.contains(p.get("HS_KEY"))) {
                    for (String[] z : satirlar("ziyaret")) {
                        if (z[2].equals(p.get("HS_KEY"))) {
                            kayitlar.add(kayit("HASTANEAD", z[3], "GIRTARIH", tarih(z[4]), "ADOKTOR", z[5], "POLIKLINIK", z[6],
                                    "TDISWEBPACSURL", "http://127.0.0.1:" + port() + "/ek/", "PY_KEY", z[1]));
                        }
                    }
                }
                return kayitlar(kayitlar);
            default:
                return hata("9998", "Bilinmeyen işlem: " + istek);
        }
    }

    /**
     * The technician approval needs an exam that was imaged, the specialist approval a saved
     * report. Each call toggles the approval.
     */
    private String onayla(String[] t, boolean teknik) {
        int alan = teknik ? 14 : 20;
        if (teknik && t[12].equals("H")) {
            return cagri(kayit("sonuc", "", "CODE", "102", "DESC", "Çekimi yapılmamış tetkik onaylanamaz."));
        }
        if (!teknik && t[19].isEmpty()) {
            return cagri(kayit("sonuc", "", "CODE", "101", "DESC", "Raporu olmayan tetkik onaylanamaz."));
        }
        t[alan] = t[alan].equals("E") ? "H" : "E";
        return cagri(kayit("sonuc", t[alan].equals("E") ? "Onaylandı" : "Onay kaldırıldı", "CODE", "", "DESC", ""));
    }

    /** hastaListe.do's filters; an empty value or T lets every exam through. */
    private boolean uyar(String[] t, Map<String, String> p) {
        String[] h = bul("hasta", 1, t[3]);
        String ad = h[2].substring(0, h[2].lastIndexOf(' ')).toLowerCase(TR);
        String soyad = h[2].substring(h[2].lastIndexOf(' ') + 1).toLowerCase(TR);
        Date gun = gun(t[4]);
        return (bos(p, "TARIH1") || !gun.before(tarihOku(p.get("TARIH1"))))
                && (bos(p, "TARIH2") || !gun.after(tarihOku(p.get("TARIH2"))))
                && (bos(p, "AD") || ad.contains(p.get("AD").toLowerCase(TR)))
                && (bos(p, "SOYAD") || soyad.contains(p.get("SOYAD").toLowerCase(TR)))
                && (bos(p, "KIMLIKNO") || h[3].equals(p.get("KIMLIKNO")))
                && (bos(p, "PI_KEY") || t[2].equals(p.get("PI_KEY")))
                && (bos(p, "KURUM") || t[8].equals(p.get("KURUM")))
                && (bos(p, "SL_KEY") || t[9].equals(p.get("SL_KEY")))
                && (bos(p, "BAGLIBIRIM") || t[10].equals(p.get("BAGLIBIRIM")))
                && (bos(p, "CEKIM") || t[12].equals(p.get("CEKIM")))
                && (bos(p, "PACS") || (Integer.parseInt(t[13]) > 0) == p.get("PACS").equals("E"))
                && (bos(p, "RAPOR") || !t[19].isEmpty() == p.get("RAPOR").equals("E"));
    }

    private static boolean bos(Map<String, String> p, String alan) {
        String deger = p.get(alan);
        return deger == null || deger.isEmpty() || deger.equals("T");
    }

    private int resimSayisi(Map<String, String> sorgu) {
        if (sorgu.containsKey("hst")) {
            String[] z = bul("ztetkik", 4, sorgu.get("hst"));
            return z == null ? 0 : Integer.parseInt(z[5]);
        }
        String[] t = tetkikler.get(sorgu.get("fskey"));
        return t == null ? 0 : Integer.parseInt(t[13]);
    }

    /** The viewer page: an exam's images for accessID FS+fskey, or a test's for its HST_KEY. */
    private String goruntuSayfasi(String accessID) {
        String anahtar = accessID.startsWith("FS") ? "fskey" : "hst";
        String deger = accessID.startsWith("FS") ? accessID.substring(2) : accessID;
        int sayi = resimSayisi(Map.of(anahtar, deger));
        StringBuilder sayfa = new StringBuilder("<html><body><h3>" + accessID + "</h3>");
        for (int i = 0; i < sayi; i++) {
            sayfa.append("<img src=\"/pacs/resim?").append(anahtar).append('=').append(deger).append("&sira=").append(i)
                    .append("&boyut=buyuk\"/>");
        }
        return sayfa.append(sayi == 0 ? "<p>Görüntü yok</p>" : "").append("</body></html>").toString();
    }

    private String kurumListesi() {
        StringBuilder cevap = new StringBuilder("<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body><return>");
        for (String[] k : satirlar("kurum")) {
            cevap.append("<kurumlar><lisno>").append(k[1]).append("</lisno><lisans>").append(k[2]).append("</lisans><hbysurl>")
                    .append(adres(k[3])).append("</hbysurl><pacsurl>").append(adres(k[4])).append("</pacsurl><sehir>")
                    .append(k[5]).append("</sehir></kurumlar>");
        }
        return cevap.append("</return></S:Body></S:Envelope>").toString();
    }

    private String adres(String sablon) {
        return sablon.replace("{port}", String.valueOf(port())).replace("{kapali}", "1");
    }

    private List<String[]> satirlar(String tur) {
        List<String[]> secilen = new ArrayList<>();
        for (String[] s : satirlar) {
            if (s[0].equals(tur)) {
                secilen.add(s);
            }
        }
        return secilen;
    }

    private String[] bul(String tur, int alan, String deger) {
        for (String[] s : satirlar(tur)) {
            if (s[alan].equals(deger)) {
                return s;
            }
        }
        return null;
    }

    private static Map<String, String> kayit(String... alanDeger) {
        Map<String, String> kayit = new LinkedHashMap<>();
        for (int i = 0; i < alanDeger.length; i += 2) {
            kayit.put(alanDeger[i], alanDeger[i + 1]);
        }
        return kayit;
    }

    private static String rec(Map<String, String> kayit) {
        StringBuilder s = new StringBuilder("<REC>");
        kayit.forEach((alan, deger) -> s.append('<').append(alan).append('>').append(deger).append("</").append(alan).append('>'));
        return s.append("</REC>").toString();
    }

    /** The answer of locate, post, append and delete. */
    private static String kayitlar(List<Map<String, String>> kayitlar) {
        StringBuilder s = new StringBuilder("<ROOT><RECORDS>");
        kayitlar.forEach(k -> s.append(rec(k)));
        return s.append("</RECORDS></ROOT>").toString();
    }

    /** The answer of a called method: each child of ROOT a record. */
    private static String cagri(Map<String, String> kayit) {
        return "<ROOT>" + rec(kayit) + "</ROOT>";
    }

    private static String hata(String kod, String aciklama) {
        return "<ROOT><FAULT><CODE>" + kod + "</CODE><DESC>" + aciklama + "</DESC></FAULT></ROOT>";
    }

    private static String b64(String metin) {
        return Base64.getEncoder().encodeToString(metin.getBytes(StandardCharsets.UTF_8));
    }

    /** Today moved by that many days, at midnight. */
    private static Date gun(String fark) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(fark));
        return c.getTime();
    }

    private static String tarih(String fark) {
        return new SimpleDateFormat("dd.MM.yyyy").format(gun(fark));
    }

    private static Date tarihOku(String tarih) {
        try {
            return new SimpleDateFormat("dd.MM.yyyy").parse(tarih);
        } catch (java.text.ParseException e) {
            return new Date(0);
        }
    }

    private static Map<String, String> sorgu(String ham) {
        Map<String, String> sorgu = new HashMap<>();
        if (ham != null) {
            for (String cift : ham.split("&")) {
                int i = cift.indexOf('=');
                if (i > 0) {
                    sorgu.put(cift.substring(0, i), URLDecoder.decode(cift.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return sorgu;
    }

    private static void gonder(HttpExchange ex, int kod, String tur, byte[] govde) throws IOException {
        ex.getResponseHeaders().add("Content-Type", tur);
        ex.sendResponseHeaders(kod, govde.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(govde);
        }
    }
}
