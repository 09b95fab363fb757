/*
 * Holds the database, table and column names for stored favorite tracks.
 */
package tw.com.obderen.tsguitar;

class FavoriteDatabase {
    // constant declarations
    static String databaseName="TiaoMusicDB";
    static String tableName="MyFavorite";
    static String[] columnNames={"Genre","MusicTitle","MusicSource","MusicImage"};
}
