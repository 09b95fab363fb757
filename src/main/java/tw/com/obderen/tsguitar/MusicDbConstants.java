package tw.com.obderen.tsguitar;

class MusicDbConstants {
    // constant declarations
    static String databaseName="TiaoMusicDB";
    static String favoriteTableName="MyFavorite";
    static String[] columnNames={"Genre","MusicTitle","MusicSource","MusicImage"};
}
