/*
 * Builds an in-code catalogue of bundled music as AudioInfo records. Each call returns a new list
 * of fifteen entries in a fixed order: ids 11 to 15 first, then 1 to 10.
 */
package com.draletro.beauty.music;

import com.lemon.faceu.common.db.AudioInfo;

import java.util.ArrayList;
import java.util.List;

public class MusicLibrary {

    public static List<AudioInfo> loadMusicList(){

        List<AudioInfo> musics = new ArrayList<>();
        musics.add(createMusicItem(11,"舞狮","新年","舞狮.mp3"));
        musics.add(createMusicItem(12,"新年钟声","新年","新年钟声.mp3"));
        musics.add(createMusicItem(13,"新年这一刻","新年","新年这一刻.mp3"));
        musics.add(createMusicItem(14,"新年发","新年","新年发.mp3"));
        musics.add(createMusicItem(15,"浪漫情人节","新年","浪漫情人节.mp3"));
        musics.add(createMusicItem(1,"Dance with my love","浪漫","dance_with_my_love.mp3"));
        musics.add(createMusicItem(2,"I love big eyes","逗趣","i_love_big_eyes.mp3"));
        musics.add(createMusicItem(3,"No good start","逗趣","no_good_start.mp3"));
        musics.add(createMusicItem(4,"Take me fly","逗趣","take_me_fly.mp3"));
        musics.add(createMusicItem(5,"Disturbing moment","舒缓","disturbing_moment.mp3"));
        musics.add(createMusicItem(6,"The cat","逗趣","the_cat.mp3"));
        musics.add(createMusicItem(7,"Buddy","逗趣","buddy.mp3"));
        musics.add(createMusicItem(8,"Nowhere to grow old","逗趣","nowhere_to_grow_old.mp3"));
        musics.add(createMusicItem(9,"The starts shine","愉悦","the_starts_shine.mp3"));
        musics.add(createMusicItem(10,"Pursuit lover","动感","pursuit_lover.mp3"));

        return musics;
    }

    public static AudioInfo createMusicItem(int id,String name,String typeName,String assetsPath){

        AudioInfo audioInfo = new AudioInfo();
        audioInfo.setId(id);
        audioInfo.setName(name);
        audioInfo.setTypeName(typeName);
        audioInfo.setUsed(1);
        audioInfo.setPath("assets://"+assetsPath);
        audioInfo.setUrl("");
        return audioInfo;
    }
}
