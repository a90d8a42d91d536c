/*
 * Holds two static values: the base address for online audio and one quote chosen by the current
 * day of the month. getDailyQuotes() rebuilds its list on each call and picks the entry whose
 * place matches today's date, so the same quote shows all day and the choice repeats each month.
 */
package com.veltano.childrentqori.helper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Data {

    /**
     * Base address for online audio. PlayerService appends "/assets/audio/" and the file name to
     * it. The system property childrentqori.base_url, when set, takes the place of the given
     * address.
     */
    public static String BASE_URL() {
        // The property is read on every call, so setting it at runtime changes the address for the
        // next item PlayerService prepares.
        return System.getProperty("childrentqori.base_url", "http://audio-host.example/childrentqori/");
    }

    public static String getDailyQuotes() {
        // Order matters: entry n is shown on day n of the month. The list holds 31 entries, one
        // per possible day, so no day of any month falls past the end.
        List<String> quotes = new ArrayList<>();
        // Index 0, returned on the 1st.
        quotes.add("Tanda cinta kepada Allah adalah banyak mengingat (menyebut) Allah,karena tidaklah engkau menyukai sesuatu kecuali engkau akan banyak mengingatnya");
        quotes.add("Orang yang tidak menguasai matanya, hatinya tidak ada harganya -Khalifah Ali bin Abi Talib-");
        quotes.add("Orang-orang yang suka berkata jujur mendapatkan tiga hal, kepercayaan, cinta, dan rasa hormat.–Khalifah Ali bin Abi Thalib-");
        quotes.add("Sembunyikan kebaikanmu sebagaimana engkau menyembunyikan keburukanmu. - Al Ghazali");
        quotes.add("Syahwat akan menjadikan seorang raja sebagai hamba, sementara sabar akan menjadikan seorang hamba sebagai raja. - Al Ghazali");
        quotes.add("Seseorang yang mengikuti hawa nafsunya, berarti menyerah kepada keinginan musuhnya. -Muhammad bin Ali Al Jawad");
        quotes.add("Islam adalah risalah kehidupan yang menyeluruh (komprehensif), risalah seluruh umat manusia (universal), risalah seluruh alam dan risalah zaman. -asy-Syahid Hasan al-Banna");
        quotes.add("Manusia yang paling lemah adalah mereka yang tak mau mencari cinta, dan celakalah orang yang tak bersyukur atas cinta yang telah mereka miliki. ");
        quotes.add("Apabila kamu tidak bisa menahan lelahnya menuntut ilmu, maka kamu harus siap menanggung perihnya kebodohan - Imam Syafi'i");
        quotes.add("Betapa rindunya kita pada sosok wanita semisal Maryam, menghamba pada Allah dengan menyucikan dirinya. ");
        quotes.add("Semakin ingin menunjukan diri kita agar diakui, dihormati, maka semakin tertekan, tegang dan melelahkan bathin, dan biasanya makin tak disukai. ");
        quotes.add("Keberanian untuk mengatakan tak tahu untuk yang tak diketahuinya jauh akan lebih menenangkan dan dihormati daripada selalu ingin kelihatan serba tahu atau sok tahu");
        quotes.add("Konflik biasanya terjadi karena saya benar dan kamu salah, berilah kesempatan hati mengatakan kita benar dan diapun boleh jadi benar,Insya Allah akan mudah cari solusi.");
        quotes.add("Berteman dengan orang bodoh yang tidak mengikuti ajakan hawa nafsunya adalah lebih baik bagi kalian, daripada berteman dengan orang alim tapi selalu suka terhadap hawa nafsunya.(Ibnu Attailllah as Sakandari)");
        quotes.add("Orang yang suka berkata jujur akan mendapatkan 3 hal, yaitu : KEPERCAYAN, CINTA dan RASA HORMAT (Sayidina Ali bin Abi Thalib)");
        quotes.add("Orang yang paling aku sukai adalah dia yang menunjukkan kesalahanku.(Umar bin Khattab)");
        quotes.add("Dia yang menciptakan mata nyamuk adalah Dzat yang menciptakan matahari.(Bediuzzaman Said Nursi) Kata kata Mutiara Islam");
        quotes.add("Kebersamaan dalam suatu masyarakat menghasilkan ketenangan dalam segala kegiatan masyarakat itu, sedangkan saling bermusuhan menyebabkan seluruh kegiatan itu mandeg.(Bediuzzaman Said Nursi)");
        quotes.add("Tengoklah kembali perjalanan Kita saat ini, akan menuju kemana? Apakah ke arah yang lebih baik, atau ke arah yang lebih buruk, atau tetap saja seperti saat ini? Tetapkanlah sebuah putusan dan jalanilah menuju konsekuensinya.");
        quotes.add("Jika sukses merupakan akibat, tentu saja ada sebabnya. Jadi langkah pertama jika Kita ingin sukses ialah dengan mengetahui terlebih dahulu sebab-sebab yang membuat orang lain sukses");
        quotes.add("Segala sesuatu yang kita kejar selalu menuntut bayaran. Hal yang paling umum yang diperlukan saat mengejar cita-cita ialah mengganggu zona nyaman");
        quotes.add("Kenalilah diri sejauh mana kamu mengenalinya, Sampai mengenal siapa yang mennciptakanmu? Itulah arti hidup yang sesungguhnya! (Iman Zenit)");
        quotes.add("Tuhan punya cara lain ngasih jalan, jadi jalani saja yang ada. Semangat!(Iman Zenit)");
        quotes.add("Komentar spontan kita mungkin hanya satu patah kata, tapi bisa melukai hati dan menimbulkan kebencian mendalam, oleh karena itu waspadalah walau hanya sepatah kata.");
        quotes.add("Hati manusia berubah-ubah, sekarang marah mungkin besok lusa sudah reda bahkan mungkin lebih sayang kepada kita, oleh karena itu jangan mendendam atau benci ber-kepanjangan.");
        quotes.add("Berani hidup harus berani menghadapi masalah, jangan takut dan jangan gentar, hadapi dengan benar dan tawakal, karena setiap masalah sudah diukur Allah sesuai kemampuan kita.");
        quotes.add("Tak perlu menjawab penghinaan dengan penghinaan lagi, cukup jawablah dengan evaluasi diri, gigih memperbaiki diri, dan beri bukti yang tak terpungkiri.");
        quotes.add("Tak jujur adalah penjara, yang membuat diri dicekam takut terbongkar, mudah untuk berdusta, nikmat apapun tak akan ternikmati, maka jujur adalah hidup merdeka.");
        quotes.add("Perbanyaklah kamu mengingat mati, karena hal itu bisa membersihkan dosa dan menyebabkan kamu zuhud atau tidak cinta kepada dunia.(Rasulullah).");
        quotes.add("Niat adalah ukuran dalam menilai benarnya suatu perbuatan, oleh karenanya, ketika niatnya benar, maka perbuatan itu benar, dan jika niatnya buruk, maka perbuatan itu buruk. (Imam An Nawawi).");
        // Index 30, the last entry, returned only on the 31st.
        quotes.add("Mustahil semua orang akan menyukai kita — walau kita berbuat baik semaksimal mungkin. Tak usah aneh dan kecewa, terus saja berbuat yang terbaik, karena itulah yang kembali kepada kita");
        // Calendar.getInstance() uses the device's default time zone, so the quote changes at
        // local midnight.
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        // From 1 to 31. For example, the 15th gives index 14, which is the fifteenth add above.
        int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        // DAY_OF_MONTH starts at 1, the list at 0
        return quotes.get(dayOfMonth - 1);
    }
}
